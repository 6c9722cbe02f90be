package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Stand-in for the device's identifier service (MSA SDK). The ids a device would hold come from
 * the system properties msa.oaid, msa.vaid and msa.aaid; without msa.oaid the device has none.
 * msa.delay (ms), when set, makes the service answer that much later on the main looper.
 */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isDebug, final IIdentifierListener listener) {
        final String oaid = java.lang.System.getProperty("msa.oaid");
        final String vaid = java.lang.System.getProperty("msa.vaid");
        final String aaid = java.lang.System.getProperty("msa.aaid");
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (oaid == null) {
                    listener.OnSupport(false, null);
                    return;
                }
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }

                    @Override
                    public String getVAID() {
                        return vaid;
                    }

                    @Override
                    public String getAAID() {
                        return aaid;
                    }
                });
            }
        };
        String delay = java.lang.System.getProperty("msa.delay");
        if (delay == null) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(answer, Long.parseLong(delay));
        }
        return 0;
    }
}
