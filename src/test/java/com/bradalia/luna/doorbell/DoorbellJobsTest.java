package com.bradalia.luna.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Injector;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Chime;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.EventData;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.notifications.LunaGcmListenerService;
import com.bradalia.luna.system.notifications.handler.v3.orihs.OrihsNotificationBroadcastReceiver;
import com.bradalia.luna.system.videostream.DoorbellStreamController;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord.CallRecordAction;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailFragment;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailFragment.DisplayState;
import com.bradalia.luna.ui.settings.doorbell.chime.ChimeSettingsActivity;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInPubNub;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** J27, J28, J31, J32, J33: a signed-in owner's doorbell with a chime, on the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInApiServer server;
    private StandInPubNub pubnub;
    private String me;
    private Doorbell doorbell;

    @Before
    public void setUp() throws Exception {
        Injector.foregroundComponent = null;
        server = new StandInApiServer();
        pubnub = new StandInPubNub();
        RxPubnub.origin = pubnub.origin();
        Prefs.setApiRoot(server.url());
        me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(me));
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        Map<String, Object> added = new HashMap<>();
        added.put("doorbellID", "D1");
        added.put("serialNumber", "D2000");
        added.put("name", "Porch");
        added.put("pubsubChannel", "doorbell-D1");
        Map<String, Object> chime = new HashMap<>();
        chime.put("chimeID", "C1");
        chime.put("name", "Hall");
        chime.put("serialNumber", "c100");
        added.put("chimes", new Object[]{chime});
        api.addDoorbellToHouse(api.createHouse(house).blockingGet().HouseID, added).blockingGet();
        doorbell = AugustAPIClient.getDoorbell("D1").blockingGet();
        doorbell.writeToDBAsync();
    }

    @After
    public void tearDown() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        server.stop();
        pubnub.close();
        Injector.foregroundComponent = null;
    }

    @Test
    public void j27ADoorbellIsRenamedAndStoredWithItsChime() {
        doorbell.updateNameRx("Front").blockingGet();

        assertEquals("Front", server.doorbell("D1").get("name").getAsString());
        assertEquals("Front", Doorbell.getFromDB("D1").getName());
        assertEquals("Hall", Chime.getFromDB("C1").getName());
    }

    @Test
    public void j28ARingIsShownAndAnsweringOpensTheCallScreenWhichAnswersTheCallRecord() throws Exception {
        Injector.get().doorbellStreamServices();
        Notification ring = ring();
        assertEquals("Porch", ring.extras.getString(Notification.EXTRA_TITLE));

        ring.actions[0].actionIntent.send();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DoorbellStreamActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(notification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID));

        DoorbellStreamActivity call = Robolectric.buildActivity(DoorbellStreamActivity.class, opened).setup().get();
        assertTrue(call.answered);
        await(() -> calls().contains(CallRecordAction.RESPOND));
        call.sessionButton.performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void declinedCallIsNotAnsweredAnywhere() throws Exception {
        Injector.get().doorbellStreamServices();
        ring().actions[1].actionIntent.send();
        idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(notification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID));
        assertFalse(calls().contains(CallRecordAction.RESPOND));
    }

    @Test
    public void theStreamPathIsChosenFromTheDoorbell() {
        DoorbellStreamController webRtc = new DoorbellStreamController(doorbell); // a Mars2 speaks WebRTC
        assertNotNull(webRtc.vulcanController);
        assertNull(webRtc.ivStreamController);
        doorbell.doorbellFeatures.remove(Doorbell.DoorbellFeature.WEBRTC);
        assertNotNull(new DoorbellStreamController(doorbell).ivStreamController);
    }

    @Test
    public void j31TheClipShowsForAPaidDoorbellAndTheOfferForAnUnpaidOne() throws Exception {
        server.addClip("V1", 2, "http://127.0.0.1/v1.mp4", DateTime.now().plusDays(3).plusHours(1).toString());
        EventData event = new EventData();
        event.eventID = "E1";
        event.rawData = "{\"deviceID\":\"D1\",\"dvrID\":\"V1\",\"dateTime\":" + System.currentTimeMillis()
                + ",\"action\":\"Doorbell rang\",\"info\":{}}";
        event.save();

        DoorbellEventDetailFragment unpaid = showEvent();
        assertEquals(DisplayState.Unpaid_VideoAvailable_Grandfathered, unpaid.displayState);
        assertEquals(View.VISIBLE, unpaid.trialCTAContainer.getVisibility());
        assertTrue(unpaid.trialCTABannerText.getText().toString().contains("3 days"));

        server.subscribe(me, "D1");
        DoorbellEventDetailFragment paid = showEvent();
        assertEquals(DisplayState.Paid_VideoAvailable, paid.displayState);
        assertEquals(View.VISIBLE, paid.downloadButton.getVisibility());
    }

    @Test
    public void j32ChimeLedVolumeAndNameAreSavedAndANameOfOneLetterIsRefused() throws Exception {
        ChimeSettingsActivity screen = Robolectric.buildActivity(ChimeSettingsActivity.class,
                ChimeSettingsActivity.createIntent(app, Chime.getFromDB("C1"))).setup().get();
        await(() -> !screen.isFinishing() && screen.chimeName.value.getText().length() > 0);
        assertEquals("C100", screen.serialContainer.value.getText().toString());

        screen.buttonPushIndicatorSwitch.setChecked(true);
        await(() -> chimeOnServer().has("settings")
                && chimeOnServer().getAsJsonObject("settings").get("buttonPushLed").getAsBoolean());
        screen.onMenuItemClick(screen.popupMenu.getMenu().findItem(com.bradalia.luna.R.id.menu_setting_low));
        await(() -> chimeOnServer().getAsJsonObject("settings").get("speakerVolume").getAsInt() == 1);

        screen.onChimeNameClicked();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.getInputEditText();
        input.setText("A");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        input.setText("Upstairs");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> chimeOnServer().get("name").getAsString().equals("Upstairs"));
    }

    @Test
    public void j33AnOrihsPushGoesToTheScreenListeningForItElseToANotification() {
        Bundle[] received = new Bundle[1];
        OrihsNotificationBroadcastReceiver receiver = new OrihsNotificationBroadcastReceiver(app, (context, payload) -> {
            received[0] = payload.data;
            return true;
        });
        receiver.register();
        push("orihs", "title", "Access request");
        assertEquals("Access request", received[0].getString("title"));
        assertNull(notification(LunaGcmListenerService.ORIHS_NOTIFICATION_ID));

        receiver.unregister();
        push("orihs", "title", "Access request");
        assertEquals("Access request", notification(LunaGcmListenerService.ORIHS_NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TITLE));
    }

    private Notification ring() {
        push(Doorbell.BUTTON_PUSH, "doorbellID", "D1");
        return notification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID);
    }

    /** A push message, as the platform hands it to the app's push service. */
    private void push(String type, String key, String value) {
        Intent message = new Intent(LunaGcmListenerService.ACTION_RECEIVE).putExtra("type", type).putExtra(key, value);
        Robolectric.buildService(LunaGcmListenerService.class, message).create().startCommand(0, 1);
        idle();
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private DoorbellEventDetailFragment showEvent() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DoorbellEventDetailFragment fragment = DoorbellEventDetailFragment.newInstance("E1");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> fragment.displayState != null && fragment.downloadButton.getVisibility() == View.VISIBLE);
        return fragment;
    }

    private JsonObject chimeOnServer() {
        return server.doorbell("D1").getAsJsonArray("chimes").get(0).getAsJsonObject();
    }

    private String calls() {
        JsonArray calls = server.doorbell("D1").getAsJsonArray("calls");
        return calls == null ? "" : calls.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(20);
        }
    }
}
