/*
 * Finds the login agent for a requested platform and passes a single login's outcome back to the
 * caller. Agents come from the BaseManager plugin list, using package path account and base class
 * BaseAccountAgent, and platform names are first checked against the market's account agent. login
 * stores one listener, and onLoginSuccess or onLoginFail later hands it the result on the UI
 * thread and clears it, so each login gets at most one answer.
 */
package com.ly.core.account;

import android.app.Activity;
import android.content.Context;

import com.ly.child.BaseAccountAgent;
import com.ly.child.BaseAgent;
import com.ly.child.account.LoginInfo;
import com.ly.core.base.BaseManager;
import com.ly.core.market.MarketManager;
import com.ly.core.utils.ThreadUtil;

import java.util.Iterator;

public class AccountManager extends BaseManager {


    private static AccountManager mInstance = null;

    /**
     * Created and initialized on the first call, with no synchronization.
     */
    public static AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
            mInstance.init();
        }
        return mInstance;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected String getPluginsPackagePath() {
        return "account";
    }

    @Override
    protected Class getPluginBaseClass() {
        return BaseAccountAgent.class;
    }

    public BaseAccountAgent getAccountAgent(String accountPlatform) {
        // "platform" returns the market agent as is. "platform_<name>" returns it only if its
        // platform equals <name> exactly, case included; otherwise the search falls through to the
        // plugins. For example, platform_x with a market agent of platform y searches the plugins
        // for "platform_x" itself.
        if (accountPlatform.equals("platform")) {
            return MarketManager.getInstance().getMarketAccountAgent();
        }
        if (accountPlatform.startsWith("platform_")) {
            String accountPlatformName = accountPlatform.substring("platform_".length());
            BaseAccountAgent accountAgent = MarketManager.getInstance().getMarketAccountAgent();
            if (accountAgent.getAccountPlatform().equals(accountPlatformName)) {
                return accountAgent;
            }
        }

        // Plugin matching ignores case, and every entry in mAgentList is cast to BaseAccountAgent.
        Iterator<BaseAgent> iter = mAgentList.iterator();
        while (iter.hasNext()) {
            BaseAccountAgent accountAgent = (BaseAccountAgent) iter.next();
            if (accountAgent.getAccountPlatform().equalsIgnoreCase(accountPlatform)) {
                return accountAgent;
            }
        }
        return null;
    }

    public boolean isSupportLogin(String loginType) {
        BaseAccountAgent accountAgent = getAccountAgent(loginType);
        if (accountAgent != null) {
            return true;
        }
        return false;
    }

    /**
     * Holds one pending login at a time; a new login call replaces any earlier listener, which
     * then never gets a reply.
     */
    private LoginFinishListener mLoginFinishListener = null;

    public void login(Context context, String loginType, LoginFinishListener loginFinishListener) {
        mLoginFinishListener = loginFinishListener;
        final BaseAccountAgent accountAgent = getAccountAgent(loginType);
        if (accountAgent == null) {
            onLoginFail("登录失败，暂不支持此登录方式");
            return;
        }
        // The context is cast to Activity, so a context that is not an Activity throws
        // ClassCastException.
        accountAgent.login((Activity) context);

    }

    public final void onLoginSuccess(final LoginInfo loginInfo) {
        // A null loginInfo returns without clearing the listener, so a later failure can still
        // reply.
        if (mLoginFinishListener == null || loginInfo == null) {
            return;
        }
        final LoginFinishListener loginFinishListener = mLoginFinishListener;
        // Cleared before posting, so a second success or failure report is dropped.
        mLoginFinishListener = null;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginFinishListener.OnLoginSuccess(loginInfo);
            }
        });
    }

    public final void onLoginFail() {
        onLoginFail("登录失败");
    }

    public final void onLoginFail(final String reason) {
        if (mLoginFinishListener == null) {
            return;
        }
        final LoginFinishListener loginFinishListener = mLoginFinishListener;
        mLoginFinishListener = null;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginFinishListener.onLoginFail(reason);
            }
        });
    }


}
