/*
 * Checks com.ly.core.System through the property store and the identifier service configured by
 * system properties. It covers the OAID lookup's queuing, timeout and no-support answers, what the
 * permission step stores, and the typed property readers. setUp clears the store, the msa.* and
 * tracking.deviceId properties and System's lookup fields, so no state carries over between tests.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ly.core.jni.ShadowJSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    /**
     * The same map object as ShadowJSystem.sProperties. Puts here are what System reads, and gets
     * see what System wrote.
     */
    private final Map<String, String> mStore = ShadowJSystem.sProperties;
    /**
     * Each lookup answer as "isFinish:oaid:vaid:aaid", in the order the answers arrive.
     */
    private final List<String> mAnswers = new ArrayList<>();
    private final System.InitMDIDInfoCallback mCallback = new System.InitMDIDInfoCallback() {
        @Override
        public void onInitFinish(boolean isFinish, String oaid, String vaid, String aaid) {
            mAnswers.add(isFinish + ":" + oaid + ":" + vaid + ":" + aaid);
        }
    };

    @Before
    public void setUp() {
        mStore.clear();
        for (String key : new String[]{"msa.oaid", "msa.vaid", "msa.aaid", "msa.delay", "tracking.deviceId"}) {
            java.lang.System.clearProperty(key);
        }
        System.sInitMDIDStatus = 0;
        System.sMDIDInfo = null;
        // After the first test, init with the same application does nothing; here it only makes
        // sure the application is set.
        SdkManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the main looper clock by millis and runs every task due by then, such as a delayed
     * service answer or a timeout.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void oaidLookupAnswersQueuedCallersOnceThenAtOnce() {
        java.lang.System.setProperty("msa.oaid", "o1");
        java.lang.System.setProperty("msa.vaid", "v1");
        java.lang.System.setProperty("msa.aaid", "a1");
        // The 100 ms delay keeps the answer pending, so both calls below are queued.
        java.lang.System.setProperty("msa.delay", "100");
        System.initMDIDInfo(mCallback);
        System.initMDIDInfo(mCallback);
        assertTrue(mAnswers.isEmpty());
        idle(100);
        // Both queued callers get the same answer once it arrives.
        assertEquals(List.of("true:o1:v1:a1", "true:o1:v1:a1"), mAnswers);
        // After the lookup has settled, a new caller is answered at once, without idling.
        System.initMDIDInfo(mCallback);
        assertEquals(3, mAnswers.size());
        assertEquals("1", mStore.get("sys_android_oaidInited"));
    }

    @Test
    public void oaidLookupFailsOnTimeoutAndWithoutOaid() {
        java.lang.System.setProperty("msa.oaid", "late");
        // The 5000 ms delay is later than the lookup's timeout.
        java.lang.System.setProperty("msa.delay", "5000");
        System.initMDIDInfo(mCallback);
        idle(3000);
        // At 3 s the caller receives a failed answer with empty ids.
        assertEquals(List.of("false:::"), mAnswers);
        idle(2000);
        // The late answer is still stored and visible through getMDIDInfo, but no second callback
        // is made.
        assertEquals("late", System.getMDIDInfo().oaid);
        assertEquals(1, mAnswers.size());

        java.lang.System.clearProperty("msa.oaid");
        java.lang.System.clearProperty("msa.delay");
        // Resetting both fields makes the next initMDIDInfo start a fresh lookup.
        System.sInitMDIDStatus = 0;
        System.sMDIDInfo = null;
        System.initMDIDInfo(mCallback);
        // Without msa.delay the service answers at once; idle(0) runs anything already posted.
        idle(0);
        // No msa.oaid means the device has no support, which gives the same empty failed answer.
        assertEquals("false:::", mAnswers.get(1));
    }

    @Test
    public void deviceTokenAfterInitRetry() throws InterruptedException {
        // The test expects a token even though the key is stored only after onPermissionInited, so
        // the start must pick the key up later, within the time idled and polled below.
        System.onPermissionInited();
        assertEquals("1", mStore.get("sys_permissionInited"));
        mStore.put("AliyunDevice_appKey", "key");
        idle(3000);
        // The token may be set off the main thread, so this polls for up to 5 s of real time.
        for (int i = 0; i < 50 && mStore.get("aliyun_deviceToken") == null; i++) {
            Thread.sleep(100);
        }
        assertFalse(mStore.get("aliyun_deviceToken").isEmpty());
    }

    @Test
    public void trackingDeviceIdStoredWhenSdkHasOne() {
        System.onPermissionInited();
        // Without tracking.deviceId nothing is stored.
        assertNull(mStore.get("TrackingIO_deviceId"));
        java.lang.System.setProperty("tracking.deviceId", "t1");
        // A second onPermissionInited call picks up the id that is now set.
        System.onPermissionInited();
        assertEquals("t1", mStore.get("TrackingIO_deviceId"));
    }

    @Test
    public void propertyReads() {
        // b0 to b4 hold these values. The asserts show that non-zero numbers read true, "0" and
        // non-numeric text read false, and an empty value gives the default.
        String[] values = {"1", "-3", "0", "yes", ""};
        for (int i = 0; i < values.length; i++) {
            mStore.put("b" + i, values[i]);
        }
        assertTrue(System.getPropertyBoolean("b0", false));
        assertTrue(System.getPropertyBoolean("b1", false));
        assertFalse(System.getPropertyBoolean("b2", true));
        assertFalse(System.getPropertyBoolean("b3", true));
        assertTrue(System.getPropertyBoolean("b4", true));
        mStore.put("n", "7");
        assertEquals(7, System.getPropertyInt("n", -1));
        // Non-numeric text gives the default for ints as well.
        assertEquals(-1, System.getPropertyInt("b3", -1));
        mStore.put("debug", "true");
        mStore.put("developmentDevice", "1");
        // debug="true" does not count as true, because only numbers do, while
        // developmentDevice="1" does.
        assertFalse(System.isDebug());
        assertTrue(System.isDevelopmentDevice());
        mStore.put("deviceId", "abc");
        mStore.put("channelId", "34");
        // The user id is the stored deviceId prefixed with "android_".
        assertEquals("android_abc", System.getUserId());
        assertEquals("34", System.getChannelId());
        // getTargetSdkVersion is expected to equal 34 here, the same number stored as channelId.
        assertEquals(34, System.getTargetSdkVersion());
    }
}
