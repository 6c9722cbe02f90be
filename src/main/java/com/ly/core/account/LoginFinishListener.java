/*
 * Login outcome callback: OnLoginSuccess receives a LoginInfo, and onLoginFail receives an error
 * text.
 */
package com.ly.core.account;

import com.ly.child.account.LoginInfo;

public interface LoginFinishListener {
    void OnLoginSuccess(LoginInfo loginInfo);

    void onLoginFail(String error);
}
