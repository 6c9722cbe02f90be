package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the channel reader: the channel an APK would carry comes from the system property
 * hume.channel.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return java.lang.System.getProperty("hume.channel");
    }
}
