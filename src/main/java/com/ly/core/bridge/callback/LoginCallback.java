/*
 * Login outcome callback. Both methods receive the login type exactly as the caller passed it.
 */
package com.ly.core.bridge.callback;

public interface LoginCallback {
    void onLoginSuccess(String loginType);

    void onLoginFail(String loginType, String error);
}
