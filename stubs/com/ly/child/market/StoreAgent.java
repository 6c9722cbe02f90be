package com.ly.child.market;

import android.app.Activity;

import com.ly.child.BaseAccountAgent;
import com.ly.child.account.LoginInfo;
import com.ly.core.account.AccountManager;

/**
 * Stand-in for an app store's sign-in service: every login succeeds.
 */
public class StoreAgent extends BaseAccountAgent {

    @Override
    public String getAccountPlatform() {
        return "store";
    }

    @Override
    public void login(Activity activity) {
        AccountManager.getInstance().onLoginSuccess(new LoginInfo());
    }
}
