/*
 * Maps each notification channel type to a fixed channel id, group id, display name and
 * importance, and creates the three channel groups on Android O and later. Channels are tied to
 * groups only through matching strings: getChannelGroupId returns the same ids that
 * createNotificationChannelGroup registers. A channel built from these values therefore lands in
 * the group made for its kind. None of the methods keep state, so they can be called in any order.
 */
package com.bradalia.luna.system.notifications;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.bradalia.luna.R;

public class ChannelManager {

    /**
     * Starts from the default id and the app name, then replaces both by type. Every GroupType
     * value has a case, so the defaults remain only if a new value is added. Below API 26 the
     * method does nothing, and a null type throws NullPointerException at the switch.
     */
    public static void createNotificationChannelGroup(Context context, GroupType type) {
        // Create the NotificationChannelGroup, but only on API 26+ because
        // the NotificationChannelGroup class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "com.bradalia.notif.channel.group..default.id";
            CharSequence name = context.getString(R.string.app_name);
            switch (type) {
                case AU_CHANNEL:
                    id = "com.bradalia.notif.channel.group.au.id";
                    name = context.getString(R.string.au_title);
                    break;
                case DEVICE_CHANNEL:
                    id = "com.bradalia.notif.channel.group.device.id";
                    name = context.getString(R.string.device_notification);
                    break;
                case DOORBELL_CHANNEL:
                    id = "com.bradalia.notif.channel.group.doorbell.id";
                    // This is the last case, so it needs no break. A case added after it would
                    // need one here, or doorbell groups would fall through and take the new id and
                    // name.
                    name = context.getString(R.string.doorbell_notification);
            }

            // getSystemService can return null. In that case no group is created and no error is
            // raised.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // create the channel group if we have a manager
            if (notificationManager != null) {
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(id, name));
            }
        }
    }

    /**
     * The three strings returned here must stay equal to the ids set in
     * createNotificationChannelGroup. If one side changes alone, channels point at a group that
     * was never created.
     */
    public static String getChannelGroupId(ChannelType type) {
        switch (type) {

            case AU_OPERATION:
            case AU_SERVICE:
            case AU_NOTIFICATION:
            case AU_DEV_DEBUG:
                return "com.bradalia.notif.channel.group.au.id";
            case DEVICE_OPERATION:
            case DEVICE_INVITATION:
            case DEVICE_OFFLINE:
            case DEVICE_LOW_BATTERY:
                return "com.bradalia.notif.channel.group.device.id";
            case DOORBELL_CALL_NOTIFICATION:
            case DOORBELL_MOTION_NOTIFICATION:
                return "com.bradalia.notif.channel.group.doorbell.id";
            default:
                // Only DVR_VIDEO_DOWNLOAD reaches this line, because every other ChannelType has a
                // case above.
                return "com.bradalia.notif.channel.group..default.id";
        }
    }

    /**
     * Every ChannelType gets its own id string. Android keys a channel and the user's settings for
     * it by this id. Renaming an enum constant keeps the channel, but editing a string here makes
     * a different channel.
     */
    public static String getChannelId(ChannelType type) {
        switch (type) {

            case AU_OPERATION:
                return "com.bradalia.notif.channel.au.operation";
            case AU_SERVICE:
                return "com.bradalia.notif.channel.au.service";
            case AU_NOTIFICATION:
                return "com.bradalia.notif.channel.au.notification";
            case AU_DEV_DEBUG:
                return "com.bradalia.notif.channel.au.dev.debug";

            case DEVICE_OPERATION:
                return "com.bradalia.notif.channel.device.operation";
            case DEVICE_INVITATION:
                return "com.bradalia.notif.channel.device.invitation";
            case DEVICE_OFFLINE:
                return "com.bradalia.notif.channel.device.online";
            case DEVICE_LOW_BATTERY:
                return "com.bradalia.notif.channel.device.lowbattery";

            case DOORBELL_CALL_NOTIFICATION:
                return "com.bradalia.notif.channel.doorbell.call";
            case DOORBELL_MOTION_NOTIFICATION:
                return "com.bradalia.notif.channel.doorbell.pr";

            case DVR_VIDEO_DOWNLOAD:
                return "com.bradalia.notif.channel.dvr";
            default:
                return "com.bradalia.notif.channel.default.id";
        }
    }

    /**
     * This method is marked as needing API 26. Example: DEVICE_LOW_BATTERY returns IMPORTANCE_LOW,
     * while DVR_VIDEO_DOWNLOAD has no case and falls to IMPORTANCE_MIN.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static int getChannelImportance(ChannelType type) {
        switch (type) {

            case AU_OPERATION:
            case AU_NOTIFICATION:
                return NotificationManager.IMPORTANCE_HIGH;
            case AU_SERVICE:
            case AU_DEV_DEBUG:
                return NotificationManager.IMPORTANCE_DEFAULT;

            case DEVICE_OPERATION:
                return NotificationManager.IMPORTANCE_HIGH;
            case DEVICE_INVITATION:
            case DEVICE_OFFLINE:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case DEVICE_LOW_BATTERY:
                return NotificationManager.IMPORTANCE_LOW;

            case DOORBELL_CALL_NOTIFICATION:
            case DOORBELL_MOTION_NOTIFICATION:
                return NotificationManager.IMPORTANCE_HIGH;

            default:
                return NotificationManager.IMPORTANCE_MIN;
        }
    }

    /**
     * Names come from string resources through the given context, so they follow the app's current
     * locale. A type without a case gets the app name, the same fallback
     * createNotificationChannelGroup uses for groups.
     */
    public static String getChannelName(Context context, ChannelType type) {
        switch (type) {

            case AU_OPERATION:
                return context.getString(R.string.au_notif_operation);
            case AU_SERVICE:
                return context.getString(R.string.au_notif_service);
            case AU_NOTIFICATION:
                return context.getString(R.string.au_notif_notification);
            case AU_DEV_DEBUG:
                return context.getString(R.string.au_notif_debug);

            case DEVICE_OPERATION:
                return context.getString(R.string.device_operation);
            case DEVICE_INVITATION:
                return context.getString(R.string.device_invitation);
            case DEVICE_OFFLINE:
                return context.getString(R.string.device_offline);
            case DEVICE_LOW_BATTERY:
                return context.getString(R.string.device_low_battery);

            case DOORBELL_CALL_NOTIFICATION:
                return context.getString(R.string.doorbell_call);
            case DOORBELL_MOTION_NOTIFICATION:
                return context.getString(R.string.doorbell_motion);

            case DVR_VIDEO_DOWNLOAD:
                return context.getString(R.string.channel_download_name);
            default:
                return context.getString(R.string.app_name);
        }
    }

    /**
     * Each value has a matching case in createNotificationChannelGroup that supplies its group id
     * and name.
     */
    public enum GroupType {
        DEVICE_CHANNEL,
        DOORBELL_CHANNEL,
        AU_CHANNEL
    }

    /**
     * Every method switches on the constant itself, so reordering these values changes no id, name
     * or importance. A new value gets the default id, default group, app name and IMPORTANCE_MIN
     * until cases are added for it.
     */
    public enum ChannelType {
        AU_NOTIFICATION,
        AU_OPERATION,
        AU_SERVICE,
        AU_DEV_DEBUG,

        // Device
        DEVICE_OPERATION,
        DEVICE_INVITATION,
        DEVICE_OFFLINE,
        DEVICE_LOW_BATTERY,

        // Doorbell
        DOORBELL_CALL_NOTIFICATION,
        DOORBELL_MOTION_NOTIFICATION,

        // DVR recording download
        DVR_VIDEO_DOWNLOAD,
    }
}
