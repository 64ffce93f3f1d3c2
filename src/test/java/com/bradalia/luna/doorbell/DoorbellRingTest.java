package com.bradalia.luna.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.bradalia.luna.LunaStartTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.notifications.LunaGcmListenerService;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.setup.AddDeviceReskinTest;
import com.bradalia.standin.StandInApiServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** In a freshly started app, a doorbell's ring is shown, and its Answer opens the call screen. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellRingTest {
    /**
     * Set inside the test, stopped after each test.
     */
    StandInApiServer server;

    @BeforeClass
    public static void newProcess() {
        // Resets the process state before any test runs, and again after each test, so every test
        // begins as a fresh start.
        LunaStartTest.newProcess();
    }

    @After
    public void stop() {
        server.stop();
        LunaStartTest.newProcess();
    }

    @Test
    public void answeringARingOpensTheCallScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes a started activity fail when its intent does not resolve to a declared activity,
        // so the final check only passes for a real screen.
        shadowOf(app).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        Map<String, Object> doorbell = new HashMap<>();
        doorbell.put("doorbellID", "D1");
        doorbell.put("serialNumber", "D2000");
        doorbell.put("name", "Garage");
        AugustAPIRestAdapter.getAugustAPI().addDoorbellToHouse(AddDeviceReskinTest.houseOf("email:ann@example.org"), doorbell).blockingGet();
        DatabaseSyncService.sync(app).blockingGet();
        // Polls up to 100 times at 20 ms, about 2 seconds, until doorbell D1 is readable from the
        // database; the loop does not fail on its own, and the notification checks catch a missing
        // doorbell.
        for (int i = 0; i < 100 && Doorbell.getFromDB("D1") == null; i++) {
            Thread.sleep(20);
        }

        // The ring as the platform hands a push message to the app's push service.
        Robolectric.buildService(LunaGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("luna@fcm.googleapis.com")
                .addData("type", Doorbell.BUTTON_PUSH).addData("doorbellID", "D1").build());
        // Runs the main-looper work queued within one second, which is where the notification is
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification ring = shadowOf(notifications).getNotification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID);
        // The title is the stored doorbell name, so it shows that the push's doorbellID was
        // resolved through the database.
        assertEquals("Garage", ring.extras.getString(Notification.EXTRA_TITLE));

        // Sends the first action's pending intent, the way a tap on Answer would.
        ring.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DoorbellStreamActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Answering also removes the call notification.
        assertNull(shadowOf(notifications).getNotification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID));
    }
}
