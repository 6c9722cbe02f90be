package com.ly.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

/**
 * The launcher activity and the program's start: it hands the application to SdkManager, starts
 * the OAID lookup, and asks for READ_PHONE_STATE when that lookup settles.
 */
public class ActivityLoader extends Activity {

    private static final int REQUEST_PERMISSION = 1;

    private static ActivityLoader sInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        SdkManager.init(getApplication());
        System.initMDIDInfo(null);
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Called when the OAID lookup settles. A granted READ_PHONE_STATE goes on at once; else the
     * live loader asks for it, and the answer, whatever it is, goes on.
     */
    public static void checkPermission() {
        if (SdkManager.getApplication().checkPermission(Manifest.permission.READ_PHONE_STATE,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            System.onPermissionInited();
            return;
        }
        if (sInstance != null) {
            sInstance.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            System.onPermissionInited();
        }
    }
}
