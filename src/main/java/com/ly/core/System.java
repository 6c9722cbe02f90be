/*
 * Bridges Java-side device and app information with a native property store through JSystem:
 * getters read string properties by key, and the init paths write results back as properties. Once
 * permissions are granted, onPermissionInited sets a native flag, starts the SecurityDevice init
 * with retries and records the Tracking device id. initMDIDInfo runs a small state machine in
 * sInitMDIDStatus. It starts the MDID SDK, queues callbacks while a lookup runs, and hands one
 * result to all waiting callbacks through setMDIDInfo, whether that result comes from the SDK, a
 * 3000 ms timeout or a failed start.
 */
package com.ly.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.ly.core.jni.JSystem;
import com.ly.core.utils.ThreadUtil;
import com.reyun.tracking.sdk.Tracking;

import java.util.ArrayList;
import java.util.List;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecuritySession;

public class System {


    /**
     * Guards against overlapping SecurityDevice inits; it is set before init starts and cleared
     * only when init reports a code other than 10000, so the retry can run.
     */
    private static boolean sIsAliyunDeviceInited = false;

    /**
     * Sets the native flag first, then starts both device-id tasks.
     */
    public static void onPermissionInited() {
        JSystem.nativeSetProperty("sys_permissionInited", 1);
        initAliyunDevice();
        initTrackingDeviceId();
    }

    private static void initAliyunDevice() {
        if (sIsAliyunDeviceInited)
            return;
        // Set before calling init, so a second call made while the asynchronous init is still
        // running returns at once.
        sIsAliyunDeviceInited = true;

        Context context = SdkManager.getApplication();
        String AliyunDevice_appKey = getProperty("AliyunDevice_appKey");
        SecurityDevice.getInstance().init(context, AliyunDevice_appKey, new SecurityInitListener() {
            @Override
            public void onInitFinish(int code) {
                if (code == 10000) {
                    // The session is read on a new thread rather than inside the listener.
                    // aliyun_deviceToken becomes the session string only when the session exists
                    // and its code is 10000; in every other case it is set to an empty string.
                    new Thread() {
                        @Override
                        public void run() {
                            SecuritySession securitySession = SecurityDevice.getInstance().getSession();
                            if (securitySession != null) {
                                if (10000 == securitySession.code) {
                                    JSystem.nativeSetProperty("aliyun_deviceToken", securitySession.session);
                                } else {
                                    JSystem.nativeSetProperty("aliyun_deviceToken", "");
                                }
                            } else {
                                JSystem.nativeSetProperty("aliyun_deviceToken", "");
                            }
                        }
                    }.start();
                } else {
                    // 初始化失败，3秒后重试
                    sIsAliyunDeviceInited = false;
                    // The retry re-enters initAliyunDevice, so it keeps retrying every 3000 ms for
                    // as long as init reports a code other than 10000.
                    ThreadUtil.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initAliyunDevice();
                        }
                    }, 3000);
                }
            }
        });
    }

    static public boolean sCheckSignature = false;
    /**
     * Callbacks waiting for a lookup in progress; setMDIDInfo swaps in a fresh list before
     * notifying them.
     */
    static public List<InitMDIDInfoCallback> sInitMDIDInfoCallbackList = new ArrayList<>();
    /**
     * 0:未开始， 1：获取中  2：有结果 3：超时
     */
    static public int sInitMDIDStatus = 0;

    /**
     * 初始化OAID
     *
     * @param initMDIDInfoCallback
     */
    static public void initMDIDInfo(InitMDIDInfoCallback initMDIDInfoCallback) {
        // The result is already known, so the callback is answered at once on the caller's thread.
        // It reports success only if an oaid was stored.
        if (sInitMDIDStatus == 2) {
            if (initMDIDInfoCallback != null){
                if (sMDIDInfo != null){
                    initMDIDInfoCallback.onInitFinish(true, sMDIDInfo.oaid, sMDIDInfo.vaid,  sMDIDInfo.aaid);
                }else {
                    initMDIDInfoCallback.onInitFinish(false,"","","");
                }

            }
            return;
        }
        // A lookup is in progress, so the callback is queued for setMDIDInfo.
        if (sInitMDIDStatus == 1) {
            if (initMDIDInfoCallback != null)
                sInitMDIDInfoCallbackList.add(initMDIDInfoCallback);
            return;
        }
        try {
            //获取OAID

            Context context = SdkManager.getApplication();
            if (context != null) {

                // The exception is caught below, which then reports a result with no ids.
                Class.forName("com.bun.miitmdid.core.JLibrary"); //检查oaid的jar包是否存在，如果不存在抛异常

                // Status becomes 1 before the SDK starts, so later calls queue their callbacks
                // instead of starting the SDK again.
                sInitMDIDStatus = 1;
                if (initMDIDInfoCallback != null)
                    sInitMDIDInfoCallbackList.add(initMDIDInfoCallback);

                JLibrary.InitEntry(context);
                MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier supplier) {
                        // This also runs if the result arrives after the timeout; status 3 is then
                        // replaced by 2 and setMDIDInfo runs a second time.
                        sInitMDIDStatus = 2;
                        if (supplier == null) {
                            setMDIDInfo(null, null, null);
                            return;
                        }
                        String oaid = supplier.getOAID();
                        String vaid = supplier.getVAID();
                        String aaid = supplier.getAAID();
                        setMDIDInfo(oaid, vaid, aaid);
                    }
                });
                // If no result has arrived after 3000 ms, status moves to 3 and the waiting
                // callbacks get a failure. Status 3 matches neither early return above, so a later
                // initMDIDInfo call starts the SDK again.
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sInitMDIDStatus == 1) {
                            sInitMDIDStatus = 3;
                            setMDIDInfo(null, null, null);
                        }
                    }
                }, 3000);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no application context or the SDK fails to start; the lookup is
        // marked finished with no ids.
        sInitMDIDStatus = 2;
        setMDIDInfo(null, null, null);

    }

    /**
     * Ids are stored only when oaid is non-empty, so a null or empty oaid leaves any earlier
     * sMDIDInfo in place. The native sys_android_oaidInited flag and
     * ActivityLoader.checkPermission run on every call, even when no callbacks are waiting.
     */
    private static void setMDIDInfo(String oaid, String vaid, String aaid) {
        if (!TextUtils.isEmpty(oaid)) {
            sMDIDInfo = new MDIDInfo(oaid, vaid, aaid);
        }
        JSystem.nativeSetProperty("sys_android_oaidInited", 1);
        if (sInitMDIDInfoCallbackList.size() > 0) {
            // Delivery is posted through ThreadUtil. Because the list is swapped before the loop,
            // callbacks queued during delivery go into the new list and wait for the next
            // setMDIDInfo call.
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    List<InitMDIDInfoCallback> initMDIDInfoCallbackList = sInitMDIDInfoCallbackList;
                    sInitMDIDInfoCallbackList = new ArrayList<InitMDIDInfoCallback>();
                    for (InitMDIDInfoCallback initMDIDInfoCallback : initMDIDInfoCallbackList) {
                        if (sMDIDInfo != null) {
                            initMDIDInfoCallback.onInitFinish(true, sMDIDInfo.oaid, sMDIDInfo.vaid, sMDIDInfo.aaid);
                        } else {
                            initMDIDInfoCallback.onInitFinish(false, "", "", "");
                        }
                    }
                }
            });
        }
        ActivityLoader.checkPermission();
    }

    static public MDIDInfo getMDIDInfo() {
        return sMDIDInfo;
    }

    /// 记录跟踪平台的设备ID
    private static void initTrackingDeviceId() {
        String deviceId = getTrackingDeviceId();
        // Only a non-empty id is written; an empty or null id leaves TrackingIO_deviceId
        // untouched.
        if (!TextUtils.isEmpty(deviceId)) {
            JSystem.nativeSetProperty("TrackingIO_deviceId", deviceId);
        }
    }

    public static String getTrackingDeviceId() {
        String deviceId = "";
        // Any Throwable from the Tracking SDK, including a missing class, is swallowed and leaves
        // the empty string.
        try {
            deviceId = Tracking.getDeviceId();
        } catch (Throwable e) {

        }
        return deviceId;
    }

    public interface InitMDIDInfoCallback {
        /**
         * isFinish is true only when an oaid was stored; otherwise all three ids arrive as empty
         * strings.
         */
        void onInitFinish(boolean isFinish, String oaid, String vaid, String aaid);
    }

    static public MDIDInfo sMDIDInfo;

    static public class MDIDInfo {
        public String oaid = "";
        public String vaid = "";
        public String aaid = "";

        /**
         * A null argument leaves the matching field as the empty string, so these fields are never
         * null after construction.
         */
        MDIDInfo(String oaid, String vaid, String aaid) {
            if (oaid != null) {
                this.oaid = oaid;
            }
            if (vaid != null) {
                this.vaid = vaid;
            }
            if (aaid != null) {
                this.aaid = aaid;
            }
        }
    }


    static public String getProperty(String key) {
        return JSystem.nativeGetProperty(key);
    }

    /**
     * Falls back to defValue when the property is missing or is not a base-10 integer. For
     * example, "1" gives 1, while "yes" gives defValue.
     */
    static public int getPropertyInt(String key, int defValue) {
        try {
            return Integer.parseInt(getProperty(key));
        } catch (Throwable e) {
            return defValue;
        }
    }

    /**
     * An empty value gives defValue. An integer counts as true when non-zero, so "0" is false and
     * "2" is true. Any other text goes to Boolean.parseBoolean, which is true only for "true" in
     * any case, so "yes" gives false rather than defValue.
     */
    static public boolean getPropertyBoolean(String key, boolean defValue) {
        String value = getProperty(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            int valueInt = Integer.parseInt(value);
            return (valueInt != 0);
        } catch (Throwable e) {

        }
        try {
            return Boolean.parseBoolean(value);
        } catch (Throwable e) {
            return defValue;
        }
    }

    static public boolean isDebug() {
        // Only the exact value 1 counts; "2" or "true" gives false.
        return getPropertyInt("debug", 0) == 1;
    }

    static public boolean isDevelopmentDevice() {
        return getPropertyInt("developmentDevice", 0) == 1;
    }

    static public int getNetWorkState() {
        return JSystem.getNetWorkState();
    }

    static public String getExtPath() {
        return "";
    }

    static public String getWritablePath() {
        return "";
    }

    static public String getDeviceId() {
        return JSystem.nativeGetDeviceId();
    }

    static public String getWifiMac() {
        return JSystem.nativeGetProperty("wifiMac");
    }

    static public String getAndroidId() {
        return JSystem.nativeGetProperty("android_id");
    }

    static public String getMeid() {
        return JSystem.nativeGetProperty("meid");
    }

    static public String getImei() {
        return JSystem.nativeGetProperty("imei");
    }

    static public String getImsi() {
        return JSystem.nativeGetProperty("imsi");
    }

    static public String getOAID() {
        return JSystem.nativeGetProperty("android_oaid");
    }

    static public String getVAID() {
        return JSystem.nativeGetProperty("android_vaid");
    }

    static public String getAAID() {
        return JSystem.nativeGetProperty("android_aaid");
    }

    static public String getModel() {
        return JSystem.nativeGetProperty("model");
    }

    static public int getOSVersion() {
        return getPropertyInt("osVersion", 0);
    }


    static public String getPackageName() {
        return JSystem.nativeGetProperty("packageName");
    }

    static public String getAppName() {
        return JSystem.nativeGetProperty("appName");
    }

    static public int getTargetSdkVersion() {
        // Reads from the Application object rather than the native store, so SdkManager must
        // already hold the application.
        return SdkManager.getApplication().getApplicationInfo().targetSdkVersion;
    }


    static public String getVersionName() {
        return JSystem.nativeGetProperty("versionName");
    }

    static public String getVersionCode() {
        return JSystem.nativeGetProperty("versionCode");
    }

    static public String getAppid() {
        return JSystem.nativeGetProperty("appId");
    }

    static public String getProjectId() {
        return JSystem.nativeGetProperty("projectId");
    }

    static public String getChannelId() {
        return JSystem.nativeGetProperty("channelId");
    }

    static public String getUserId() {
        // Prefixes the native device id; for example, an id of abc gives android_abc.
        return "android_" + getDeviceId();
    }

    static public String getMmid() {
        return "";
    }


}
