package com.beldelin.platform.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Working replacement, on Android's own API, for the platform SDK's BeldelinUtil: the members
 * that the plug-in calls only.
 */
public class BeldelinUtil {

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * The string resource of the app's package with that name, or "" when there is none.
     */
    public static String getResourcesString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * 0 when no SIM card is ready, else 1.
     */
    public static int getSimType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
    }
}
