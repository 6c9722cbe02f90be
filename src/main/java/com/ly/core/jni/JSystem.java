/*
 * Gathers app metadata and device identifiers into string-keyed maps, reports the current network
 * type, and forwards safe-area, vibration, clipboard and browser requests to SdkManager.
 * Identifier reads are defensive: each system call is wrapped so a failure leaves the value null
 * or empty instead of throwing, and some SubscriptionManager and TelephonyManager methods are
 * reached by reflection. Helpers that need an activity use SdkManager's current one and return
 * null, false or nothing when there is none. The native methods at the end have no Java body and
 * are implemented in a native library.
 */
package com.ly.core.jni;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.ly.core.SdkManager;
import com.ly.core.utils.AppUtils;
import com.ly.core.utils.Rect;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSystem {

    /**
     * Checks the permission for this process's own pid and uid, returning PERMISSION_GRANTED or
     * PERMISSION_DENIED. A null permission is rejected up front with an IllegalArgumentException.
     */
    private static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Asks SubscriptionManager, by reflection, for the default data, then SMS, then voice
     * subscription id, stopping at the first usable one. If none is usable, it takes the general
     * default id without checking it. Returns -1 if the class or any method cannot be found or
     * invoked. The class object is passed as the receiver, which invoke ignores for static
     * methods.
     */
    private static int getSubId() {
        int subId = -1;
        try {
            Class<?> SubscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");

            Method getDefaultDataSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultDataSubscriptionId");
            subId = (Integer) getDefaultDataSubscriptionId.invoke(SubscriptionManagerClass);
            // For example, if the data id is not usable but the SMS id is, the SMS id is returned
            // and the voice and general lookups are skipped.
            if (!isUsableSubIdValue(subId)) {
                Method getDefaultSmsSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultSmsSubscriptionId");
                subId = (Integer) getDefaultSmsSubscriptionId.invoke(SubscriptionManagerClass);
                if (!isUsableSubIdValue(subId)) {
                    Method getDefaultVoiceSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultVoiceSubscriptionId");
                    subId = (Integer) getDefaultVoiceSubscriptionId.invoke(SubscriptionManagerClass);
                    if (!isUsableSubIdValue(subId)) {
                        Method getDefaultSubscriptionId = SubscriptionManagerClass.getDeclaredMethod("getDefaultSubscriptionId");
                        subId = (Integer) getDefaultSubscriptionId.invoke(SubscriptionManagerClass);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return subId;
    }

    /**
     * Calls the static SubscriptionManager.isUsableSubIdValue reflectively. Any reflection failure
     * counts as not usable, which makes getSubId move on to its next source.
     */
    private static boolean isUsableSubIdValue(int subId) {
        try {
            Class<?> SubscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
            Method isUsableSubIdValue = SubscriptionManagerClass.getDeclaredMethod("isUsableSubIdValue", int.class);
            return (boolean) isUsableSubIdValue.invoke(SubscriptionManagerClass, subId);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Always includes the package name. App name, version name and version code are added only if
     * the whole package lookup succeeds. projectId and channelId are added when the Hume channel
     * string has at least two underscore-separated parts.
     */
    public static Map<String, String> initAppInfo() {
        Context context = SdkManager.getApplication();
        Map<String, String> ret = new HashMap<>();
        String packageName = context.getPackageName();
        ret.put("packageName", packageName);

        // 获取应用名称、应用内部版本号、应用版本名称
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // If the label is not a string resource, labelRes is 0 and getString throws. The catch
            // then drops all three entries, because they are put only after every lookup has
            // succeeded.
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = context.getResources().getString(labelRes);
            String versionName = packageInfo.versionName;
            String versionCode = String.valueOf(packageInfo.versionCode);
            ret.put("appName", appName);
            ret.put("versionName", versionName);
            ret.put("versionCode", versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取Hume渠道信息
        try {
            // Looking the class up first turns an absent Hume SDK into the ClassNotFoundException
            // caught below, so the HumeSDK call on the next line is never reached.
            Class.forName("com.bytedance.hume.readapk.HumeSDK");
            String channel = HumeSDK.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                // For a channel such as "12_34_x", projectId is "12" and channelId is "34", and
                // extra parts are ignored. A channel with no underscore adds neither key.
                String[] split = channel.split("_");
                if (split != null && split.length >= 2) {
                    String projectId = split[0];
                    String channelId = split[1];
                    ret.put("projectId", projectId);
                    ret.put("channelId", channelId);
                }
            }
        } catch (ClassNotFoundException error) {
        }
        return ret;
    }

    /**
     * Each identifier goes under its own key, and some are gated by their enable flag. The
     * android_id (when enabled), the three MDID ids and the meid are read first. If the SDK
     * requires the user agreement and it has not been accepted, the method returns at that point,
     * so imei, imsi and wifiMac are read only after consent. Values that cannot be read are
     * usually stored as empty strings.
     */
    public static Map<String, String> initDeviceInfo(boolean enablePhoneInfo,
                                                     boolean enableWifiMac,
                                                     boolean enableAndroidId,
                                                     boolean isSdkMustAgreeUserAgreement,
                                                     boolean isAgreeUserAgreement) {
        Context context = SdkManager.getApplication();
        Map<String, String> ret = new HashMap<>();
        // 获取AndroidId
        String android_id = null;
        String android_oaid = null;
        String android_vaid = null;
        String android_aaid = null;
        String meid = null;
        String imei = null;
        String imsi = null;
        String wifiMac = null;
        if (enableAndroidId) {
            try {
                android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
            if (android_id == null) {
                android_id = "";
            }
            ret.put("android_id", android_id);
        }

        // 获取OAID、VAID、AAID
        com.ly.core.System.MDIDInfo mdidInfo = com.ly.core.System.sMDIDInfo;
        if (mdidInfo != null) {
            android_oaid = mdidInfo.oaid;
            android_vaid = mdidInfo.vaid;
            android_aaid = mdidInfo.aaid;
            if (android_oaid == null) {
                android_oaid = "";
            }
            if (android_vaid == null) {
                android_vaid = "";
            }
            if (android_aaid == null) {
                android_aaid = "";
            }
        }

        ret.put("android_oaid", android_oaid);
        ret.put("android_vaid", android_vaid);
        ret.put("android_aaid", android_aaid);

        // MEID
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getMeid exists only from Android O, so on older versions the meid key is absent rather
        // than empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                meid = telephonyManager.getMeid();
            } catch (Throwable ignored) {
            }
            if (meid == null) {
                meid = "";
            }
            ret.put("meid", meid);
        }

        if (isSdkMustAgreeUserAgreement && !isAgreeUserAgreement) {
            return ret;
        }

        if (enablePhoneInfo) {
            // IMEI
            if (checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // getDeviceId with a slot index needs API 23. On older devices, or when slot 0
                // yields nothing, the code falls through to the slotless getDeviceId below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        imei = telephonyManager.getDeviceId(0);
                    } catch (Throwable ignored) {
                    }
                }

                if (TextUtils.isEmpty(imei)) {
                    try {
                        imei = telephonyManager.getDeviceId();
                    } catch (Throwable ignored) {
                    }
                }
                if (imei == null) {
                    imei = "";
                }
                ret.put("imei", imei);

                // IMSI
                Method getSubscriberId = null;
                // Looks for the getSubscriberId overload that takes a subscription id, first with
                // an int parameter and then with a long one. The Integer subId is widened by
                // invoke when the long form is found.
                try {
                    getSubscriberId = telephonyManager.getClass().getDeclaredMethod("getSubscriberId", int.class);
                } catch (Throwable ignored) {
                    try {
                        getSubscriberId = telephonyManager.getClass().getDeclaredMethod("getSubscriberId", long.class);
                    } catch (Throwable ignored1) {
                    }
                }

                // 反射调用失败时回退到无参方法
                boolean subscriberIdInvoked = false;
                if (getSubscriberId != null) {
                    try {
                        int subId = getSubId();
                        // A successful invoke counts as invoked even if it returns null or an
                        // empty string. In that case the no-argument call is skipped and the SIM
                        // operator fallback below fills the value instead.
                        imsi = (String) getSubscriberId.invoke(telephonyManager, subId);
                        subscriberIdInvoked = true;
                    } catch (Throwable ignored) {
                    }
                }

                if (!subscriberIdInvoked) {
                    try {
                        imsi = telephonyManager.getSubscriberId();
                    } catch (Throwable ignored) {
                    }
                }

                // When no subscriber id was obtained, the imsi key falls back to the SIM operator
                // code. It is looked up the same way: the subscription-specific overload by
                // reflection first, then the no-argument method.
                if (TextUtils.isEmpty(imsi)) {
                    Method getSimOperator = null;
                    try {
                        getSimOperator = telephonyManager.getClass().getDeclaredMethod("getSimOperator", int.class);
                    } catch (Throwable ignored) {
                        try {
                            getSimOperator = telephonyManager.getClass().getDeclaredMethod("getSimOperator", long.class);
                        } catch (Throwable ignored1) {
                        }
                    }

                    boolean simOperatorInvoked = false;
                    if (getSimOperator != null) {
                        try {
                            int subId = getSubId();
                            imsi = (String) getSimOperator.invoke(telephonyManager, subId);
                            simOperatorInvoked = true;
                        } catch (Throwable ignored) {
                        }
                    }

                    if (!simOperatorInvoked) {
                        try {
                            imsi = telephonyManager.getSimOperator();
                        } catch (Throwable ignored) {
                        }
                    }

                    // This replacement runs whenever imsi was empty on entry to the fallback, so
                    // imsi is never null when it is put below.
                    if (imsi == null) {
                        imsi = "";
                    }
                }

                ret.put("imsi", imsi);
            }
        }

        if (enableWifiMac) {
            // Wi-Fi MAC 地址
            if (checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Scans every interface but keeps only the one named wlan0, compared
                    // case-insensitively. If that interface is missing or has no hardware address,
                    // the wifiMac key is not added.
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface nif : interfaces) {
                        if (!nif.getName().equalsIgnoreCase("wlan0")) {
                            continue;
                        }
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            continue;
                        }
                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two lowercase hex digits with no separator, so a
                            // six-byte address gives a 12-character string. A negative byte such
                            // as -1 prints as ff.
                            macBuilder.append(String.format("%02x", b));
                        }
                        wifiMac = macBuilder.toString();
                        ret.put("wifiMac", wifiMac);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return ret;
    }

    public static boolean isMainProcess() {
        return AppUtils.isMainProcess();
    }

    /**
     * Returns 2 for Wi-Fi, 1 for mobile, and 0 for other available types or any exception. It
     * returns -1 when the active network is unavailable, or when none is active and mobile is not
     * connected or absent.
     */
    public static int getNetWorkState() {
        try {
            ConnectivityManager cm = (ConnectivityManager) SdkManager.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.isAvailable()) {
                    int type = activeNetInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        return 2;
                    }
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        return 1;
                    }
                    return 0;
                }
                return -1;
            }
            NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetInfo == null || mobileNetInfo.getState() != NetworkInfo.State.CONNECTED) {
                return -1;
            }
            return 1;
        } catch (Throwable ex) {
            return 0;
        }
    }

    /**
     * Returns the current activity's safe-area insets in the order left, top, right, bottom. It
     * returns null when there is no current activity or when SdkManager reports no insets.
     */
    public static float[] getSafeInsets() {
        Activity activity = SdkManager.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        Rect value = SdkManager.getSafeInsets(activity);
        if (value != null) {
            float[] ret = new float[4];
            ret[0] = value.left;
            ret[1] = value.top;
            ret[2] = value.right;
            ret[3] = value.bottom;
            return ret;
        }

        return null;
    }

    public static boolean checkAppInstalled(String packageName) {
        return SdkManager.checkAppInstalled(packageName);
    }

    public static boolean hasVibrator() {
        Activity activity = SdkManager.getCurrentActivity();
        if (activity == null) {
            return false;
        }
        return SdkManager.hasVibrator(activity);
    }

    /**
     * Does nothing when there is no current activity. Otherwise milliseconds and ampIndex are
     * passed to SdkManager unchanged.
     */
    public static void vibrate(int milliseconds, int ampIndex) {
        Activity activity = SdkManager.getCurrentActivity();
        if (activity == null) {
            return;
        }
        SdkManager.vibrate(activity, milliseconds, ampIndex);
    }

    public static void cancelVibrate() {
        Activity activity = SdkManager.getCurrentActivity();
        if (activity == null) {
            return;
        }
        SdkManager.cancelVibrate(activity);
    }

    /**
     * Uses the application rather than the current activity, so it does not depend on an activity
     * being present.
     */
    public static boolean copyToClipboard(String text) {
        Application application = SdkManager.getApplication();
        return SdkManager.copyToClipboard(application, text);
    }

    public static boolean openSysWebBrowser(String url) {
        Activity activity = SdkManager.getCurrentActivity();
        if (activity == null) {
            return false;
        }
        return SdkManager.openSysWebBrowser(activity, url);
    }

    /**
     * Returns the absolute path of the primary external storage directory, or an empty string if
     * the lookup throws.
     */
    public static String getExternalPath() {
        try {
            File storeDir = Environment.getExternalStorageDirectory();
            return storeDir.getAbsolutePath();
        } catch (Throwable throwable) {
            return "";
        }
    }

    /**
     * These methods are bound to a native library. Calling any of them before that library is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native void nativeSetProperty(String name, int value);
    public static native void nativeSetProperty(String name, String value);
    public static native String nativeGetProperty(String name);
    public static native String nativeGetDeviceId();
    public static native String nativeGetDeviceUserId();
    public static native String nativeGetDeviceUserToken();

}
