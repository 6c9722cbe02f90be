/*
 * Drives ActivityLoader's start under Robolectric without READ_PHONE_STATE granted. The OAID
 * lookup settles, the permission is requested, and even a denied answer still marks the permission
 * step as done.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ly.core.jni.ShadowJSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoaderTest {

    @Test
    public void startSettlesOaidThenAsksPermission() {
        // Resets state shared with other tests: the property store, the delay that would hold back
        // the lookup answer, and System's lookup status.
        ShadowJSystem.sProperties.clear();
        java.lang.System.clearProperty("msa.delay");
        System.sInitMDIDStatus = 0;
        ActivityLoader activity = Robolectric.buildActivity(ActivityLoader.class).setup().get();
        // Runs whatever the start posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(RuntimeEnvironment.getApplication(), SdkManager.getApplication());
        assertSame(activity, SdkManager.getCurrentActivity());
        assertEquals("1", ShadowJSystem.sProperties.get("sys_android_oaidInited"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Nothing is recorded until the permission dialog answers.
        assertNull(ShadowJSystem.sProperties.get("sys_permissionInited"));

        // Request code 1 matches ActivityLoader's REQUEST_PERMISSION. A denial still lets the
        // start go on.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("1", ShadowJSystem.sProperties.get("sys_permissionInited"));
    }
}
