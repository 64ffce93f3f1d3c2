/*
 * Turns each push message into a notification or a hand-off. onMessageReceived copies the message
 * data into a Bundle and branches on its type. A ring for a doorbell stored on the phone goes
 * through postRing, which posts a full-screen call notification. An orihs message goes to
 * OrihsNotificationReceivedBroadcastManager, and its callback posts a plain notification when no
 * listener handled it. Every notification goes through post under a fixed id, so a newer one
 * replaces an older one of the same kind. dismissNotification and postOtherUserAnswered act on the
 * call notification from outside the service.
 */
package com.bradalia.luna.system.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.bradalia.luna.Injector;
import com.bradalia.luna.Luna;
import com.bradalia.luna.R;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;
import com.bradalia.luna.system.notifications.handler.v3.Payload;
import com.bradalia.luna.system.notifications.handler.v3.orihs.OrihsNotificationReceivedBroadcastManager;
import com.bradalia.luna.system.videostream.DoorbellStreamController.StreamType;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord.CallRecordAction;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The push-message service: Firebase Cloud Messaging hands it each message (its data) and each
 * new push token, which is registered with the server. A doorbell ring ("buttonpush") is shown as
 * one call notification at a time under DOORBELL_CALL_NOTIFICATION_ID, with answer and decline
 * actions that DoorbellStreamServices receives; an "orihs" message is handed to the screens that listen for it, and shown as a
 * notification when none handles it.
 */
public class LunaGcmListenerService extends FirebaseMessagingService {
    /**
     * This fixed id lets each new ring, the answered note and dismissNotification all address the
     * same single call notification.
     */
    public static final int DOORBELL_CALL_NOTIFICATION_ID = 7001;
    /**
     * All orihs notifications share this id, so a newer one replaces the one on screen.
     */
    public static final int ORIHS_NOTIFICATION_ID = 7002;

    public static void dismissNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(DOORBELL_CALL_NOTIFICATION_ID);
    }

    /** Replaces the call notification with a note that someone else answered. */
    public static void postOtherUserAnswered(User user, Doorbell doorbell) {
        // This method is static and has no service instance, so it uses the application context.
        Context context = Luna.getApp();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                ChannelManager.getChannelId(ChannelManager.ChannelType.DOORBELL_CALL_NOTIFICATION))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(doorbell.getName())
                .setContentText(context.getString(R.string.doorbell_other_user_answered, user.getFirstName()))
                .setAutoCancel(true);
        // Posting under the call id replaces the ringing notification. Auto-cancel lets a tap
        // remove it.
        NotificationManagerCompat.from(context).notify(DOORBELL_CALL_NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The token goes into a WorkManager request, so the server call runs outside this
        // callback.
        WorkManager.getInstance(this).enqueue(TokenRegistrationWorker.createRequest(token));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Copies the string map into a Bundle so the Bundle overload below can handle the message.
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        onMessageReceived(data);
    }

    public void onMessageReceived(Bundle data) {
        // A missing or unknown type matches neither branch, and the message is dropped.
        String type = data.getString("type");
        if (Doorbell.BUTTON_PUSH.equals(type)) {
            Doorbell doorbell = Doorbell.getFromDB(data.getString("doorbellID"));
            // A ring for a doorbell that is not stored on the phone shows nothing.
            if (doorbell != null) {
                postRing(doorbell);
            }
        } else if ("orihs".equals(type)) {
            new OrihsNotificationReceivedBroadcastManager((context, intent, payload, handled) -> {
                // handled is false when no listening screen took the message. In that case its
                // title and body are shown as a notification.
                if (!handled) {
                    post(ORIHS_NOTIFICATION_ID, ChannelManager.ChannelType.DEVICE_INVITATION,
                            payload.data.getString("title"), payload.data.getString("body"), null);
                }
                // The callback is a Kotlin function type that returns Unit, so Java has to return
                // Unit.INSTANCE.
                return kotlin.Unit.INSTANCE;
            }).send(this, new Payload(data));
        }
    }

    /** The call notification: opening it shows the ringing call screen; answer and decline go to DoorbellStreamServices. */
    public final void postRing(Doorbell doorbell) {
        DoorbellStreamServices.requestBrightWakelock();
        // Answer and Decline reach the receiver that DoorbellStreamServices registers as it is built (on the main thread).
        ContextCompat.getMainExecutor(this).execute(Injector.get()::doorbellStreamServices);
        // With request code 0 and FLAG_UPDATE_CURRENT, each ring reuses one PendingIntent and
        // refreshes it with the latest doorbell's extras.
        PendingIntent open = PendingIntent.getActivity(this, 0,
                DoorbellStreamActivity.createIntent(this, StreamType.BUTTON_PUSH, doorbell, false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // CATEGORY_CALL together with the full-screen intent marks this as an incoming call.
        // Answer and Decline come from callAction.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                ChannelManager.getChannelId(ChannelManager.ChannelType.DOORBELL_CALL_NOTIFICATION))
                .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setContentTitle(doorbell.getName())
                .setContentText(getString(R.string.doorbell_ringing))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setFullScreenIntent(open, true)
                .addAction(0, getString(R.string.doorbell_answer), callAction(doorbell, CallRecordAction.RESPOND))
                .addAction(0, getString(R.string.doorbell_decline), callAction(doorbell, CallRecordAction.DECLINE));
        // The same PendingIntent that shows the call screen full-screen also opens it on a tap.
        post(DOORBELL_CALL_NOTIFICATION_ID, builder.setContentIntent(open));
    }

    public final PendingIntent callAction(Doorbell doorbell, String action) {
        // The action string is the broadcast's action, and setPackage limits delivery to this app.
        // The doorbell id travels as DOORBELL_EXTRA.
        Intent intent = new Intent(action).setPackage(getPackageName()).putExtra(Doorbell.DOORBELL_EXTRA, doorbell.getID());
        // The action's hash serves as the request code, so Answer and Decline get separate request
        // codes. FLAG_UPDATE_CURRENT puts the current doorbell id into each one on every ring.
        return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A null open leaves the notification with no tap action. Auto-cancel removes it when a set
     * one is tapped.
     */
    public final void post(int id, ChannelManager.ChannelType channel, String title, String text, @Nullable PendingIntent open) {
        post(id, new NotificationCompat.Builder(this, ChannelManager.getChannelId(channel))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true));
    }

    @SuppressWarnings("MissingPermission")
    public final void post(int id, NotificationCompat.Builder builder) {
        // Notifying under an id that is already shown replaces that notification rather than
        // adding another.
        NotificationManagerCompat.from(this).notify(id, builder.build());
    }
}
