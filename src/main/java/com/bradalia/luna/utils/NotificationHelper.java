/*
 * Registers the app's notification channels and their groups when constructed. It makes two
 * groups, one for devices and one for doorbells, and creates each group before its channels.
 * createChannel reads the name, ID, importance and group for a channel type from ChannelManager,
 * and does nothing below API 26, where channels do not exist. The system NotificationManager is
 * fetched once and then cached.
 */
package com.bradalia.luna.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.bradalia.luna.system.notifications.ChannelManager;

/**
 * Creating multiple notification channels allows us to designate different
 * levels of importance to our app's alerts and notifications.
 */
public class NotificationHelper extends ContextWrapper {

    /**
     * Filled lazily by getNotificationManager and null until the first channel is created.
     */
    public NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        // Runs on every construction; creating a channel whose ID already exists does not reset an
        // importance the user has since changed.
        createDeviceChannels(base);
        createDoorbellChannels(base);
    }

    public final void createDeviceChannels(Context base) {
        ChannelManager.createNotificationChannelGroup(base, ChannelManager.GroupType.DEVICE_CHANNEL);

        // lock operation channel
        createChannel(base, ChannelManager.ChannelType.DEVICE_OPERATION);
        // home key invitation channel
        createChannel(base, ChannelManager.ChannelType.DEVICE_INVITATION);
        // lock/ bridge offline channel
        createChannel(base, ChannelManager.ChannelType.DEVICE_OFFLINE);
        // low battery channel
        createChannel(base, ChannelManager.ChannelType.DEVICE_LOW_BATTERY);
    }

    public final void createDoorbellChannels(Context base) {
        ChannelManager.createNotificationChannelGroup(base, ChannelManager.GroupType.DOORBELL_CHANNEL);

        // doorbell call notification channel
        createChannel(base, ChannelManager.ChannelType.DOORBELL_CALL_NOTIFICATION);
        // doorbell motion/face detection notification channel
        createChannel(base, ChannelManager.ChannelType.DOORBELL_MOTION_NOTIFICATION);
    }

    public final void createChannel(Context base, ChannelManager.ChannelType channelType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel using names and IDs
            String name = ChannelManager.getChannelName(base, channelType);
            String id = ChannelManager.getChannelId(channelType);
            NotificationChannel notificationChannel = new NotificationChannel(id, name,
                    ChannelManager.getChannelImportance(channelType));
            // The channel's name doubles as its description.
            notificationChannel.setDescription(name);
            notificationChannel.setGroup(ChannelManager.getChannelGroupId(channelType));

            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    public final NotificationManager getNotificationManager() {
        // The lookup goes through this wrapper's base context, so the base passed to the
        // constructor must be non-null.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
