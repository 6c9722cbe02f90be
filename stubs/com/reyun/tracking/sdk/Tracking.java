package com.reyun.tracking.sdk;

/**
 * Stand-in for the tracking SDK: its device id comes from the system property tracking.deviceId.
 */
public class Tracking {
    public static String getDeviceId() {
        return java.lang.System.getProperty("tracking.deviceId");
    }
}
