package net.security.device.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the device security service: init succeeds (10000) for a non-empty app key and
 * fails (10002) for an empty one; a successful init makes a session with a random token.
 */
public class SecurityDevice {

    private static final SecurityDevice sInstance = new SecurityDevice();

    private SecuritySession mSession = null;

    public static SecurityDevice getInstance() {
        return sInstance;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        if (TextUtils.isEmpty(appKey)) {
            listener.onInitFinish(10002);
            return;
        }
        mSession = new SecuritySession(10000, UUID.randomUUID().toString());
        listener.onInitFinish(10000);
    }

    public SecuritySession getSession() {
        return mSession;
    }
}
