/*
 * Lazily created singleton that loads BaseAccountAgent subtypes from com.ly.child.market, as
 * listed in the plugins_market property.
 */
package com.ly.core.market;

import com.ly.child.BaseAccountAgent;
import com.ly.core.base.BaseManager;

public class MarketManager extends BaseManager {

    /**
     * Built and initialised by the first getInstance call. That call reads the property store, so
     * the store must already hold plugins_market.
     */
    private static MarketManager mInstance = null;

    public static MarketManager getInstance() {
        if (mInstance == null) {
            mInstance = new MarketManager();
            mInstance.init();
        }
        return mInstance;
    }

    @Override
    protected String getPluginsPackagePath() {
        return "market";
    }

    @Override
    protected Class getPluginBaseClass() {
        return BaseAccountAgent.class;
    }

    /**
     * The first market agent, or null when there is none.
     */
    public BaseAccountAgent getMarketAccountAgent() {
        if (mAgentList.isEmpty()) {
            return null;
        }
        // The cast holds because init admits only BaseAccountAgent subtypes. When several are
        // configured, the later ones load but are never returned here.
        return (BaseAccountAgent) mAgentList.get(0);
    }
}
