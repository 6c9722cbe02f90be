package com.ly.core.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's native library: the property store behind JSystem's native methods,
 * kept in a map. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(JSystem.class)
public class ShadowJSystem {

    public static final Map<String, String> sProperties = new HashMap<>();

    @Implementation
    protected static void nativeSetProperty(String name, int value) {
        sProperties.put(name, String.valueOf(value));
    }

    @Implementation
    protected static void nativeSetProperty(String name, String value) {
        sProperties.put(name, value);
    }

    @Implementation
    protected static String nativeGetProperty(String name) {
        return sProperties.get(name);
    }

    @Implementation
    protected static String nativeGetDeviceId() {
        return sProperties.get("deviceId");
    }

    @Implementation
    protected static String nativeGetDeviceUserId() {
        return sProperties.get("deviceUserId");
    }

    @Implementation
    protected static String nativeGetDeviceUserToken() {
        return sProperties.get("deviceUserToken");
    }
}
