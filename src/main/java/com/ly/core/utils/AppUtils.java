/*
 * Decides whether the calling process is the app's main process. It finds this pid among the
 * running processes and compares that entry's name with the package name.
 */
package com.ly.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.ly.core.SdkManager;

import java.util.List;

public class AppUtils {

    /**
     * True when this process's name equals the package name.
     */
    public static boolean isMainProcess() {
        // Needs SdkManager.init to have stored the application first.
        Context context = SdkManager.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A missing activity service or process list counts as not the main process.
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                // Secondary processes have names like "package:suffix", so they compare unequal
                // and give false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
