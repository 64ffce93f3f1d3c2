package com.bradalia.luna.system.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bradalia.luna.Luna;
import com.bradalia.luna.R;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;

/**
 * The push-message service. A doorbell ring is shown as one call notification at a time under
 * DOORBELL_CALL_NOTIFICATION_ID; the statics dismiss it and tell of another user answering.
 */
public class LunaGcmListenerService extends Service {
    public static final int DOORBELL_CALL_NOTIFICATION_ID = 7001;

    public static void dismissNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(DOORBELL_CALL_NOTIFICATION_ID);
    }

    /** Replaces the call notification with a note that someone else answered. */
    public static void postOtherUserAnswered(User user, Doorbell doorbell) {
        Context context = Luna.getApp();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                ChannelManager.getChannelId(ChannelManager.ChannelType.DOORBELL_CALL_NOTIFICATION))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(doorbell.getName())
                .setContentText(context.getString(R.string.doorbell_other_user_answered, user.getFirstName()))
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(DOORBELL_CALL_NOTIFICATION_ID, builder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
