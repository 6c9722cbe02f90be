/*
 * Exercises JSystem's device calls under Robolectric: app info with its channel split, device info
 * with the OAID and the fourth flag, network state codes, process and package checks, cutout
 * insets, vibration, clipboard, browser and the external storage path. setUp clears the store, the
 * msa.* and hume.channel properties and System's lookup fields. launch starts ActivityLoader, so
 * calls that act on SdkManager's current activity have one to use.
 */
package com.ly.core.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;

import com.ly.core.ActivityLoader;
import com.ly.core.SdkManager;
import com.ly.core.System;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JSystemTest {

    /**
     * Robolectric's application for these tests. Its package, com.ly.core, is what the app info
     * and checkAppInstalled report.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowJSystem.sProperties.clear();
        for (String key : new String[]{"msa.oaid", "msa.vaid", "msa.aaid", "msa.delay", "hume.channel"}) {
            java.lang.System.clearProperty(key);
        }
        System.sInitMDIDStatus = 0;
        System.sMDIDInfo = null;
        SdkManager.init(mApp);
    }

    private Activity launch() {
        Activity activity = Robolectric.buildActivity(ActivityLoader.class).setup().get();
        // Idling lets the lookup and the permission step that ActivityLoader starts finish before
        // the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void appInfoWithChannelSplit() {
        // "12_34" splits at the underscore into projectId 12 and channelId 34.
        java.lang.System.setProperty("hume.channel", "12_34");
        Map<String, String> info = JSystem.initAppInfo();
        assertEquals("com.ly.core", info.get("packageName"));
        assertEquals("LY Game", info.get("appName"));
        assertEquals("1.0", info.get("versionName"));
        assertEquals("1", info.get("versionCode"));
        assertEquals("12", info.get("projectId"));
        assertEquals("34", info.get("channelId"));
        java.lang.System.setProperty("hume.channel", "1234");
        // Without an underscore no projectId key is produced.
        assertFalse(JSystem.initAppInfo().containsKey("projectId"));
    }

    @Test
    public void deviceInfoKeepsOaidAndHonoursAgreement() {
        java.lang.System.setProperty("msa.oaid", "o1");
        // Granted so that the step run after the lookup settles goes on directly, since no
        // activity is launched here to ask.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Without msa.delay the lookup settles synchronously, so the device info below already
        // holds the OAID.
        System.initMDIDInfo(null);
        Map<String, String> info = JSystem.initDeviceInfo(true, true, true, false, false);
        assertEquals("o1", info.get("android_oaid"));
        // An unset msa.vaid is reported as an empty string, not left out.
        assertEquals("", info.get("android_vaid"));
        assertTrue(info.containsKey("android_id") && info.containsKey("meid"));
        assertTrue(info.containsKey("imei") && info.containsKey("imsi"));
        // Copying the map into the store is what lets System.getOAID return the value.
        ShadowJSystem.sProperties.putAll(info);
        assertEquals("o1", System.getOAID());

        // Setting the fourth flag drops imei and imsi, while android_id, meid and the OAID remain.
        Map<String, String> noAgreement = JSystem.initDeviceInfo(true, true, true, true, false);
        assertEquals("o1", noAgreement.get("android_oaid"));
        assertTrue(noAgreement.containsKey("android_id") && noAgreement.containsKey("meid"));
        assertFalse(noAgreement.containsKey("imei") || noAgreement.containsKey("imsi"));
        List<String> answers = new ArrayList<>();
        // The earlier lookup has settled, so this caller is answered at once with the stored OAID.
        System.initMDIDInfo((isFinish, oaid, vaid, aaid) -> answers.add(isFinish + ":" + oaid));
        assertEquals(List.of("true:o1"), answers);
    }

    @Test
    public void networkState() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // By these asserts, getNetWorkState gives 2 for Wi-Fi, 1 for mobile and -1 when the active
        // network is disconnected.
        assertEquals(2, System.getNetWorkState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, System.getNetWorkState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, System.getNetWorkState());
    }

    @Test
    public void mainProcessAndInstalledApps() {
        // Passes because the running-process list has an entry for this pid whose name equals the
        // package name.
        assertTrue(JSystem.isMainProcess());
        assertTrue(JSystem.checkAppInstalled("com.ly.core"));
        // An uninstalled package raises NameNotFoundException and reads false.
        assertFalse(JSystem.checkAppInstalled("com.example.none"));
    }

    @Test
    public void safeInsetsNeedACutout() {
        Activity activity = launch();
        // There is no cutout yet, so the result is null.
        assertNull(JSystem.getSafeInsets());
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Puts an 80-pixel top cutout into the view root's insets state.
        root.getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        // Clearing the cached insets makes getRootWindowInsets recompute them and see the new
        // cutout.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        // The Rect comes back as floats in left, top, right, bottom order.
        assertArrayEquals(new float[]{0, 80, 0, 0}, JSystem.getSafeInsets(), 0);
    }

    @Test
    public void vibration() {
        launch();
        // hasVibrator works on the current activity that launch set.
        assertTrue(JSystem.hasVibrator());
        // Index 2 selects amplitude 170, but only the 200 ms duration is checked.
        JSystem.vibrate(200, 2);
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        JSystem.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void clipboardAndBrowser() {
        Activity activity = launch();
        // copyToClipboard uses the stored application rather than an activity.
        assertTrue(JSystem.copyToClipboard("hello"));
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(JSystem.openSysWebBrowser("https://example.com/a"));
        // Robolectric records the browser intent started from the launched activity instead of
        // opening anything.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void externalPath() {
        // Expected to equal the platform's external storage directory.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), JSystem.getExternalPath());
    }
}
