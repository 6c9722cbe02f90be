/*
 * Checks AccountApiImpl with plugins configured through the property store. A listed agent that
 * cannot load is skipped, guest is supported while unknown types are not, and login answers each
 * type through the callback in call order, with success or the unsupported-type message.
 */
package com.ly.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ly.core.ActivityLoader;
import com.ly.core.bridge.callback.LoginCallback;
import com.ly.core.jni.ShadowJSystem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountApiImplTest {

    @Test
    public void loginThroughPluginMarketAndUnsupportedTypes() {
        // NoSuchAgent names no class, so BaseManager prints its failure and skips it without
        // affecting GuestAgent.
        ShadowJSystem.sProperties.put("plugins_account", "GuestAgent,NoSuchAgent");
        ShadowJSystem.sProperties.put("plugins_market", "StoreAgent");
        // Launching ActivityLoader runs SdkManager.init and makes this activity the current one.
        Activity activity = Robolectric.buildActivity(ActivityLoader.class).setup().get();
        List<String> answers = new ArrayList<>();
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onLoginSuccess(String loginType) {
                answers.add("ok " + loginType);
            }

            @Override
            public void onLoginFail(String loginType, String error) {
                answers.add("fail " + loginType + " " + error);
            }
        };
        AccountApiImpl api = new AccountApiImpl();
        assertTrue(api.isSupportLogin("guest"));
        assertFalse(api.isSupportLogin("nope"));
        // The expected answers show that type matching ignores case ("GUEST"). With StoreAgent
        // configured, "platform" and "platform_store" succeed, while "platform_other" fails like
        // an unknown type.
        for (String type : new String[]{"GUEST", "platform", "platform_store", "platform_other", "nope"}) {
            api.login(activity, type, callback);
        }
        // The answers are checked right after the loop without idling the looper, so every
        // callback is expected to have run synchronously inside login.
        assertEquals(List.of("ok GUEST", "ok platform", "ok platform_store",
                "fail platform_other 登录失败，暂不支持此登录方式", "fail nope 登录失败，暂不支持此登录方式"), answers);
    }
}
