/*
 * Main-thread dispatch helpers that share one lazily created Handler bound to the main looper.
 */
package com.ly.core.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static Handler sHandler = null;

    /**
     * Synchronized, so concurrent first calls from worker threads create only one handler.
     */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Main-thread callers run the runnable synchronously. From any other thread it runs later,
        // after the messages already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
