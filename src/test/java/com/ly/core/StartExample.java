/*
 * Runs the whole start once against the property store. It seeds the config, launches the loader
 * with READ_PHONE_STATE granted, advances the main looper and polls for a device token. It then
 * merges the app and device maps into the store, tries a guest login and prints the resulting
 * values.
 */
package com.ly.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.ly.core.bridge.AccountApiImpl;
import com.ly.core.bridge.callback.LoginCallback;
import com.ly.core.jni.JSystem;
import com.ly.core.jni.ShadowJSystem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as the Android host and the native game do it: run with -Dtest=StartExample (see
 * README). It asserts nothing and prints what the store holds afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws InterruptedException {
        // The game's config in its property store.
        ShadowJSystem.sProperties.put("AliyunDevice_appKey", "example-key");
        // BaseManager.init reads these as "plugins_" plus its path. MarketManager's path is
        // market, so StoreAgent resolves to com.ly.child.market.StoreAgent.
        ShadowJSystem.sProperties.put("plugins_account", "GuestAgent");
        ShadowJSystem.sProperties.put("plugins_market", "StoreAgent");
        // The user grants the phone-state permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        ActivityLoader activity = Robolectric.buildActivity(ActivityLoader.class).setup().get();
        // Advances the main looper clock by 3 s, so work posted up to that far ahead runs, such as
        // the lookup timeout SystemTest relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The token may be set off the main thread, so the loop waits in real time. It waits at
        // most 50 × 100 ms = 5 s and stops as soon as the property exists.
        for (int i = 0; i < 50 && System.getProperty("aliyun_deviceToken") == null; i++) {
            Thread.sleep(100);
        }

        // The game stores what it asks of the Java side, then logs in.
        ShadowJSystem.sProperties.putAll(JSystem.initAppInfo());
        ShadowJSystem.sProperties.putAll(JSystem.initDeviceInfo(true, true, true, false, false));
        // An array cell lets the anonymous callback write the outcome. It stays "no answer" if
        // login never calls back.
        final String[] login = {"no answer"};
        new AccountApiImpl().login(activity, "guest", new LoginCallback() {
            @Override
            public void onLoginSuccess(String loginType) {
                login[0] = "success " + loginType;
            }

            @Override
            public void onLoginFail(String loginType, String error) {
                login[0] = "fail " + loginType + ": " + error;
            }
        });

        // Missing values print as "null" because print concatenates them.
        print("appName", System.getAppName());
        print("versionName", System.getVersionName());
        print("versionCode", System.getVersionCode());
        print("projectId", System.getProjectId());
        print("channelId", System.getChannelId());
        print("oaid", System.getOAID());
        print("vaid", System.getVAID());
        print("aaid", System.getAAID());
        print("sys_android_oaidInited", System.getProperty("sys_android_oaidInited"));
        print("sys_permissionInited", System.getProperty("sys_permissionInited"));
        print("aliyun_deviceToken", System.getProperty("aliyun_deviceToken"));
        print("TrackingIO_deviceId", System.getProperty("TrackingIO_deviceId"));
        print("login", login[0]);
    }

    /**
     * Writes to standard output. java.lang.System is spelled out because com.ly.core.System hides
     * the short name in this package.
     */
    private static void print(String name, String value) {
        java.lang.System.out.println(name + " = " + value);
    }
}
