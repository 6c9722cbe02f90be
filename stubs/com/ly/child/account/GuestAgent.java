package com.ly.child.account;

import android.app.Activity;

import com.ly.child.BaseAccountAgent;
import com.ly.core.account.AccountManager;

/**
 * Stand-in for a guest sign-in service: every login succeeds.
 */
public class GuestAgent extends BaseAccountAgent {

    @Override
    public String getAccountPlatform() {
        return "guest";
    }

    @Override
    public void login(Activity activity) {
        AccountManager.getInstance().onLoginSuccess(new LoginInfo());
    }
}
