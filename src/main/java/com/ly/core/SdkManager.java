/*
 * Holds process-wide static state for the device layer: the Application passed to init, and the
 * activity most recently created or resumed, tracked through lifecycle callbacks registered on
 * that application. The other static methods wrap Android services (display cutout insets, package
 * lookup, vibrator, clipboard and the browser intent), and several report absence as null or false
 * instead of throwing. init has to run before anything reads the stored application;
 * ActivityLoader.onCreate calls it first.
 */
package com.ly.core;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.ly.core.utils.Rect;

/**
 * Keeps the application and the current activity, and serves the device calls of JSystem.
 */
public class SdkManager {

    /**
     * Null until init runs. getApplication and checkAppInstalled read it, and through
     * getApplication so do ActivityLoader.checkPermission and AppUtils.isMainProcess.
     */
    private static Application sApplication = null;
    /**
     * The activity last created or resumed. It is cleared only when that same activity is
     * destroyed, so it may point at a paused or stopped activity, and it is null when that one has
     * gone.
     */
    private static Activity sCurrentActivity = null;

    /**
     * Indexed by vibrate's ampIndex. 0 keeps the platform default, and 1 to 3 give about a third,
     * two thirds and all of the 1..255 amplitude range.
     */
    private static final int[] sAmplitudes = {VibrationEffect.DEFAULT_AMPLITUDE, 85, 170, 255};

    public static void init(Application application) {
        // Calling init again with the same application does nothing, so the callbacks are
        // registered once per application. A different application replaces the stored one and
        // registers its own set.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The activity is recorded at creation as well as at resume, so a new activity
                // becomes current before its first resume.
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the current one. Destroying an older
                // activity in the back stack keeps the reference.
                if (sCurrentActivity == activity) {
                    sCurrentActivity = null;
                }
            }
        });
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    /**
     * The safe insets of the display cutout, or null without insets or cutout (and below API 28).
     */
    public static Rect getSafeInsets(Activity activity) {
        // DisplayCutout and WindowInsets.getDisplayCutout exist only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // Root insets are null until the decor view is attached to a window.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        // Values are in pixels. For example, an 80 px top notch gives Rect(0, 80, 0, 0), which
        // JSystemTest checks.
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }

    public static boolean checkAppInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra package detail; only whether the lookup succeeds matters.
            sApplication.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looked up from the given activity on every call. It may be null where no vibrator service
     * exists.
     */
    private static Vibrator getVibrator(Activity activity) {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static boolean hasVibrator(Activity activity) {
        Vibrator vibrator = getVibrator(activity);
        // False both when the service is missing and when the device has no vibrator hardware.
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * ampIndex picks the amplitude from {default, 85, 170, 255}; outside that range the default.
     */
    public static void vibrate(Activity activity, int milliseconds, int ampIndex) {
        Vibrator vibrator = getVibrator(activity);
        if (vibrator == null) {
            return;
        }
        // Amplitude needs VibrationEffect (API 26). Older devices vibrate at a fixed strength and
        // ignore ampIndex.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
            // For example, ampIndex 2 gives 170, while 0, -1 or 4 all give DEFAULT_AMPLITUDE.
            if (ampIndex >= 0 && ampIndex < sAmplitudes.length) {
                amplitude = sAmplitudes[ampIndex];
            }
            // milliseconds must be positive, since createOneShot rejects zero or negative
            // durations with IllegalArgumentException, and nothing here catches it.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancelVibrate(Activity activity) {
        Vibrator vibrator = getVibrator(activity);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public static boolean copyToClipboard(Application application, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label "text" is only the clip's description; the payload is the plain text.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean openSysWebBrowser(Activity activity, String url) {
        try {
            // Gives false when starting fails, for example with ActivityNotFoundException when no
            // installed app handles the URI.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
