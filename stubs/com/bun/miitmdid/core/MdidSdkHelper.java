// Stand-in for the MSA OAID SDK (com.bun.miitmdid): a device service that keeps one advertising id
// for this device (made once, kept in the device's storage) and answers through the listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** 结果已经通过回调给出 */
    private static final int INIT_INFO_RESULT_OK = 1008610;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("msa_device_service", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            // Here the id is a random UUID; the MSA SDK gets the OAID from the phone vendor's
            // service.
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id;
            }
        });
        return INIT_INFO_RESULT_OK;
    }
}
