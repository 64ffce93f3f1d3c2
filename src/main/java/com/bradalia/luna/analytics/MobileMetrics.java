/*
 * Builds a JSON snapshot of the device and app context for metrics. It includes the platform and
 * OS info, app version, time since app start, feature group, connection type, carrier and app
 * feature flags. Values read from the device fall back to the text "null" when empty or
 * unavailable.
 */
package com.bradalia.luna.analytics;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.Luna;
import com.bradalia.luna.framework.BaseMetrics;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.google.gson.JsonObject;

public class MobileMetrics implements BaseMetrics {
    /**
     * This is the four-letter string "null", not a JSON null, so the key is always present.
     */
    public static final String STRING_VALUE_UNKNOWN = "null";

    @Override
    public JsonObject json() {
        final JsonObject obj = new JsonObject();
        obj.addProperty("logVersion", 2);
        obj.addProperty("platform", "android");
        obj.addProperty("manufacturer", TextUtils.isEmpty(Build.MANUFACTURER) ? STRING_VALUE_UNKNOWN : Build.MANUFACTURER);
        obj.addProperty("model", TextUtils.isEmpty(Build.MODEL) ? STRING_VALUE_UNKNOWN : Build.MODEL);
        obj.addProperty("osVersion", TextUtils.isEmpty(Build.VERSION.RELEASE) ? STRING_VALUE_UNKNOWN : Build.VERSION.RELEASE);
        obj.addProperty("appVersion", BuildConfig.VERSION_NAME);
        // Milliseconds between now and the app's recorded start timestamp.
        obj.addProperty("inAppTime", (System.currentTimeMillis() - Luna.getApp().getAppStartTimestamp()));
        // An empty or null group name is reported as "ga".
        obj.addProperty("group", TextUtils.isEmpty(AppFeaturesModel.getGroupName()) ? "ga" : AppFeaturesModel.getGroupName());
        String connectionType = STRING_VALUE_UNKNOWN;
        ConnectivityManager connectivityManager = Luna.getApp().getSystemService(ConnectivityManager.class);
        if(connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();
            if(network != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if(networkCapabilities != null) {
                    // Checks run in order wifi, cellular, VPN, so a VPN running over wifi reports
                    // "wifi". A network matching none of them keeps the "null" value.
                    if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        connectionType = "wifi";
                    } else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        connectionType = "cellular";
                    }  else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        connectionType = "vpn";
                    }
                }
            }
        }
        obj.addProperty("connectionType", connectionType);
        String carrier = STRING_VALUE_UNKNOWN;
        TelephonyManager telephonyManager = Luna.getApp().getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            // The operator name can be empty, for example with no SIM. The empty check on the next
            // property catches this along with the missing-service case.
            carrier = telephonyManager.getNetworkOperatorName();
        }
        obj.addProperty("carrier", TextUtils.isEmpty(carrier) ? STRING_VALUE_UNKNOWN : carrier);
        // The app's feature object is attached under "appFeatures" as returned.
        obj.add("appFeatures", Luna.getApp().getAppFeatures());
        return obj;
    }
}
