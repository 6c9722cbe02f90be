/*
 * Subclasses supply a package path and a base type, and init turns the configured names into agent
 * instances in list order. A name whose class fails to load or instantiate prints its stack trace
 * and is skipped.
 */
package com.ly.core.base;

import android.text.TextUtils;

import com.ly.child.BaseAgent;
import com.ly.core.System;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the plugin agents named in the property "plugins_" + getPluginsPackagePath(): a
 * comma-separated list of simple class names in package com.ly.child.<path>.
 */
public abstract class BaseManager {

    /**
     * Only init fills this list, and a second init call appends duplicates.
     */
    protected List<BaseAgent> mAgentList = new ArrayList<>();

    public void init() {
        String plugins = System.getProperty("plugins_" + getPluginsPackagePath());
        if (TextUtils.isEmpty(plugins)) {
            return;
        }
        // Names are trimmed, so "A, B" works. An empty entry, as in "A,,B", names no class and is
        // skipped.
        for (String name : plugins.split(",")) {
            try {
                Class<?> agentClass = Class.forName("com.ly.child." + getPluginsPackagePath() + "." + name.trim());
                // Classes outside the base type are dropped silently, without the stack trace that
                // load failures print.
                if (getPluginBaseClass().isAssignableFrom(agentClass)) {
                    mAgentList.add((BaseAgent) agentClass.newInstance());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract String getPluginsPackagePath();

    protected abstract Class getPluginBaseClass();
}
