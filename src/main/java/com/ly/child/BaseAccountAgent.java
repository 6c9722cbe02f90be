package com.ly.child;

import android.app.Activity;

/**
 * A sign-in agent; it reports through AccountManager.getInstance().onLoginSuccess/onLoginFail.
 */
public abstract class BaseAccountAgent extends BaseAgent {

    public abstract String getAccountPlatform();

    public abstract void login(Activity activity);
}
