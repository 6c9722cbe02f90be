/*
 * Adapts the account bridge interface onto the AccountManager singleton. Support checks are
 * delegated directly, and login wraps the caller's LoginCallback in a LoginFinishListener that
 * reports results back without passing on the LoginInfo.
 */
package com.ly.core.bridge;

import android.content.Context;

import com.ly.child.account.LoginInfo;
import com.ly.core.account.AccountManager;
import com.ly.core.account.LoginFinishListener;
import com.ly.core.bridge.callback.LoginCallback;

public class AccountApiImpl implements IAccountApi {

    @Override
    public boolean isSupportLogin(String loginType) {
        return AccountManager.getInstance().isSupportLogin(loginType);
    }

    @Override
    public void login(Context context, String loginType, LoginCallback loginCallback) {
        AccountManager.getInstance().login(context, loginType, new LoginFinishListener() {
            @Override
            public void OnLoginSuccess(LoginInfo loginInfo) {
                // Reports the loginType captured from the request, so the callback learns which
                // login type finished rather than receiving anything read from the LoginInfo.
                loginCallback.onLoginSuccess(loginType);
            }

            @Override
            public void onLoginFail(String error) {
                loginCallback.onLoginFail(loginType, error);
            }
        });
    }
}
