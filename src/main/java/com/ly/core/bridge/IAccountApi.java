/*
 * Login by type: isSupportLogin checks a type, and login answers through LoginCallback.
 */
package com.ly.core.bridge;

import android.content.Context;

import com.ly.core.bridge.callback.LoginCallback;

public interface IAccountApi {
    boolean isSupportLogin(String loginType);

    void login(Context context, String loginType, LoginCallback loginCallback);
}
