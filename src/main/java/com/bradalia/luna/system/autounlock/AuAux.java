package com.bradalia.luna.system.autounlock;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.StringDef;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.R;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.DeviceNetwork;
import com.bradalia.luna.system.notifications.ChannelManager;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.NotificationHelper;
import com.google.android.gms.location.GeofenceStatusCodes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the auto-unlock job, services and receivers.
 */
public class AuAux {

    /** Why auto-unlock was turned off on its own. */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"LOCATION_PERMISSION_REVOKED", "LOCATION_SERVICES_DISABLED", "WHITELIST_REQUIRED"})
    public @interface AutoDisabledReason {
    }

    public static final String PREFERENCES = "com.bradalia.luna.autounlock.SHARED_PREFERENCES";
    public static final String AUTO_DISABLED_REASON = "AUTO_DISABLED_REASON";

    /** Makers whose own battery savers stop background work unless the app is exempted. */
    public static final List<String> CUSTOM_BATTERY_OPTIMIZERS = Arrays.asList("huawei", "honor", "xiaomi", "oppo", "vivo", "oneplus");

    /** Id of the last debug notification; each one takes the next. */
    public static int debugNotifId = 0;

    /** True while the auto-unlock service or a lock operation is running. */
    public static boolean isAutoUnlockActive() {
        return AutoUnlockForegroundService.isRunning() || LockOperationService.isRunning();
    }

    public static void setupAutoUnlock(Context context) {
        createNotificationChannels(context);
    }

    public static void createNotificationChannels(Context context) {
        ChannelManager.createNotificationChannelGroup(context, ChannelManager.GroupType.AU_CHANNEL);
        NotificationHelper helper = new NotificationHelper(context);
        helper.createChannel(context, ChannelManager.ChannelType.AU_NOTIFICATION);
        helper.createChannel(context, ChannelManager.ChannelType.AU_OPERATION);
        helper.createChannel(context, ChannelManager.ChannelType.AU_SERVICE);
        helper.createChannel(context, ChannelManager.ChannelType.AU_DEV_DEBUG);
    }

    public static void onServiceCreated(Context context) {
        createNotificationChannels(context);
    }

    public static void onServiceStarted(Context context) {
        showDebugNotification(context, "Auto-Unlock service started", ++debugNotifId);
    }

    public static void prepareLockOperation(Context context) {
        createNotificationChannels(context);
        showDebugNotification(context, "Lock operation starting", ++debugNotifId);
    }

    /** A phone whose maker's battery saver would stop auto-unlock, and the app isn't exempted. */
    public static boolean mustBeWhitelisted(Context context) {
        if (!CUSTOM_BATTERY_OPTIMIZERS.contains(Build.MANUFACTURER.toLowerCase(Locale.US))) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void setAutoDisabledFlag(Context context, @AutoDisabledReason String reason) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(AUTO_DISABLED_REASON, reason).apply();
    }

    /**
     * Moves the single home network an older location kept (homeWiFiSSID/MAC) into the device's
     * networks. A missing MAC is taken from the current network when its name matches; until then
     * the old network stays where it is.
     */
    public static void mergeSingleDeviceNetwork(DeviceLocation location, WifiInfo wifiInfo) {
        String ssid = location.getHomeWiFiSSID();
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        String mac = location.homeWiFiMAC;
        if (TextUtils.isEmpty(mac) && ssid.equals(AugustUtils.PATTERN_QUOTE.matcher(wifiInfo.getSSID()).replaceAll(""))) {
            mac = wifiInfo.getBSSID();
        }
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        if (DeviceNetwork.getNetwork(mac, ssid) == null) {
            DeviceNetwork network = new DeviceNetwork();
            network.setNetwork(mac, ssid, location.getDeviceID());
            network.save();
        }
        location.setHomeWiFiSSID(null);
        location.homeWiFiMAC = null;
        location.save();
    }

    public static String getGeofenceErrorString(Context context, int errorCode) {
        return "Geofence error: " + GeofenceStatusCodes.getStatusCodeString(errorCode);
    }

    /** Developer notes on the auto-unlock debug channel, in debug builds only. */
    public static void showDebugNotification(Context context, String text, int id) {
        if (!BuildConfig.DEBUG) {
            return;
        }
        NotificationManagerCompat.from(context).notify(id,
                new NotificationCompat.Builder(context, ChannelManager.getChannelId(ChannelManager.ChannelType.AU_DEV_DEBUG))
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle(context.getString(R.string.au_title))
                        .setContentText(text)
                        .build());
    }
}
