package com.bradalia.luna.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.Start;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.Chime;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.EventData;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.notifications.LunaGcmListenerService;
import com.bradalia.luna.system.notifications.handler.v3.orihs.OrihsNotificationBroadcastReceiver;
import com.bradalia.luna.system.VideoDownloadService;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.system.videostream.DoorbellStreamController;
import com.bradalia.luna.system.videostream.DoorbellStreamController.StreamType;
import com.bradalia.luna.system.videostream.vulcan.PeerConnectionClient;
import com.bradalia.luna.system.videostream.VideoStreamCallRecord.CallRecordAction;
import com.bradalia.luna.system.videostream.welriro.IVStreamController.IVStreamState;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.main.doorbell.TextureViewRenderer;
import com.bradalia.luna.ui.main.doorbell.VideoStreamControlFragment;
import com.bradalia.luna.ui.main.house.activitylog.CameraEventDetailActivity;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailFragment;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailFragment.DisplayState;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.settings.doorbell.chime.ChimeSettingsActivity;
import com.bradalia.luna.utils.AugustDateFormat;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.welriro.PushToTalkController;
import com.bradalia.standin.StandInPubNub;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A signed-in owner's doorbell with a chime, on the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInApiServer server;
    private StandInPubNub pubnub;
    /**
     * The signed-in user's id, later given a subscription to D1 on the server.
     */
    private String me;
    private Doorbell doorbell;
    /**
     * Set by tests that start a stream, so tearDown can end it; null when no stream was started.
     */
    private DoorbellStreamController streaming;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.systemScreens();
        // Cleared so the injected graph is built anew for this user and API root.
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
        // The chime goes nested in the doorbell's add request, as a one-element array.
        added.put("chimes", new Object[]{chime});
        api.addDoorbellToHouse(api.createHouse(house).blockingGet().HouseID, added).blockingGet();
        // The sync pulls the house, doorbell and chime into the local database, which the tests
        // then read with getFromDB.
        DatabaseSyncService.sync(app).blockingGet();
        doorbell = AugustAPIClient.getDoorbell("D1").blockingGet();
    }

    @After
    public void tearDown() {
        // Ends a stream the test left open.
        if (streaming != null) {
            streaming.endStream();
        }
        // Skipped when the test built no graph.
        if (Injector.foregroundComponent != null) {
            Injector.get().dataStreamBroker().disable();
        }
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        server.stop();
        pubnub.close();
        Injector.foregroundComponent = null;
    }

    @Test
    public void aDoorbellIsRenamedAndStoredWithItsChime() {
        // The house name comes from the synced house, not from the doorbell's own add request.
        assertEquals("Home", doorbell.getHouseName());
        // Renaming must update both the server's record and the local row, which are checked in
        // turn.
        doorbell.updateNameRx("Front").blockingGet();

        assertEquals("Front", server.doorbell("D1").get("name").getAsString());
        assertEquals("Front", Doorbell.getFromDB("D1").getName());
        assertEquals("Hall", Chime.getFromDB("C1").getName());
    }

    @Test
    public void aRingIsShownAndAnsweringOpensTheCallScreenWhichAnswersTheCallRecord() throws Exception {
        Injector.get().doorbellStreamServices();
        // The ring notification's title is the doorbell's name, Porch.
        Notification ring = ring();
        assertEquals("Porch", ring.extras.getString(Notification.EXTRA_TITLE));

        // actions[0] is the answer action. Sending its PendingIntent and then idling the looper
        // runs it as a tap would.
        ring.actions[0].actionIntent.send();
        idle();
        // Answering starts the call screen and removes the ring notification.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DoorbellStreamActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(notification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID));

        // The screen opened from that Intent counts as answered, and so do its controls. The
        // server's call list must then gain a respond entry.
        DoorbellStreamActivity call = Robolectric.buildActivity(DoorbellStreamActivity.class, opened).setup().get();
        assertEquals("Home", call.headerHouseName.getText().toString());
        assertTrue(call.answered);
        assertTrue(controls(call).userAnsweredCall);
        await(() -> calls().contains(CallRecordAction.RESPOND));
        // The session button ends the call and finishes the screen.
        call.sessionButton.performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void declinedCallIsNotAnsweredAnywhere() throws Exception {
        Injector.get().doorbellStreamServices();
        // actions[1] is the decline action.
        ring().actions[1].actionIntent.send();
        idle();

        // Declining starts no screen, removes the ring notification and records no respond call.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(notification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID));
        assertFalse(calls().contains(CallRecordAction.RESPOND));
    }

    @Test
    public void theStreamPathIsChosenFromTheDoorbell() {
        DoorbellStreamController webRtc = new DoorbellStreamController(doorbell); // a Mars2 speaks WebRTC
        assertNotNull(webRtc.vulcanController);
        assertNull(webRtc.ivStreamController);
        // With the WEBRTC feature removed, the same doorbell gets the ivStream controller instead
        // of the vulcan one.
        doorbell.doorbellFeatures.remove(Doorbell.DoorbellFeature.WEBRTC);
        assertNotNull(new DoorbellStreamController(doorbell).ivStreamController);
    }

    @Test
    public void aLiveViewStreamsOverWebRtcWithTheDoorbellOnItsChannelAndEndsTheCallRecord() throws Exception {
        // The microphone permission is granted first, since the mute checks below read the local
        // audio track.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        server.pubnub = pubnub;
        ActivityController<DoorbellStreamActivity> screen = Robolectric.buildActivity(DoorbellStreamActivity.class,
                DoorbellStreamActivity.createIntent(app, StreamType.LIVE_STREAM, doorbell, false)).setup();
        DoorbellStreamActivity call = screen.get();
        // seen holds the index of the next unread channel message. It is kept across polls so each
        // message is answered only once.
        int[] seen = {0};
        // Each poll plays the doorbell's replies and then checks the stream; actAsTheDoorbell
        // always returns true, so streamStarted decides.
        await(() -> actAsTheDoorbell(seen) && call.streamStarted);
        await(() -> calls().contains(CallRecordAction.RESPOND));
        // The first call record the server holds is the initiate one.
        assertTrue(calls().startsWith("[\"initiate\""));
        VideoStreamControlFragment controls = controls(call);
        // With no bridge, the controls are expected to settle on STREAMING_NO_BRIDGE.
        await(() -> controls.displayState == VideoStreamControlFragment.DisplayState.STREAMING_NO_BRIDGE);

        // The mic-on button mutes, so the local audio track turns off. The mic-off button turns it
        // back on. Track changes are awaited, not asserted at once.
        call.micOnButton.performClick();
        await(() -> !PeerConnectionClient.getInstance().localAudioTrack.enabled());
        assertTrue(call.muted);
        call.micOffButton.performClick();
        await(() -> PeerConnectionClient.getInstance().localAudioTrack.enabled());
        assertFalse(call.muted);

        // Hanging up finishes the screen. The hangup record and the released peer connection are
        // awaited only after the screen has been destroyed.
        controls.onHangupClicked();
        assertTrue(call.isFinishing());
        screen.pause().stop().destroy();
        await(() -> calls().contains(CallRecordAction.HANGUP));
        assertNull(PeerConnectionClient.getInstance().peerConnection);
    }

    @Test
    public void hangingUpWhileTheCallIsConnectingEndsItWithoutACrash() throws Exception {
        server.pubnub = pubnub;
        // The screen is only created, not started or resumed.
        ActivityController<DoorbellStreamActivity> screen = Robolectric.buildActivity(DoorbellStreamActivity.class,
                DoorbellStreamActivity.createIntent(app, StreamType.LIVE_STREAM, doorbell, false)).create();
        // the peer connection is made on its own thread, which then has the main thread call the doorbell
        long deadline = System.currentTimeMillis() + 30_000;
        // Waits up to 30 seconds for the peer connection, then 200 ms more, so the hangup lands
        // while the call is still connecting.
        while (PeerConnectionClient.getInstance().peerConnection == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // Pressing the session button and destroying the screen must not crash. After idling, no
        // wakeup message is expected on the doorbell's channel.
        screen.get().sessionButton.performClick();
        screen.destroy();
        idle();
        assertNull(pubnub.published("doorbell-D1").stream().filter(m -> m.toString().contains("wakeup")).findAny().orElse(null));
    }

    @Test
    public void theCallControlsAnswerARingingDoorbellTalkToItAndHangUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Forcing WelriRo switches the call to the path whose stream states the controls follow.
        forceWelriro();
        List<VideoStreamControlFragment.Action> actions = new ArrayList<>();
        VideoStreamControlFragment controls = ringingCall(actions);
        // On a ringing WelriRo call the mic-on button is hidden.
        assertEquals(View.GONE, ((DoorbellStreamActivity) controls.requireActivity()).micOnButton.getVisibility());

        answer(controls, VideoStreamControlFragment.DisplayState.STREAMING_NO_BRIDGE);
        // Answering is expected to turn on the speakerphone.
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
        await(() -> calls().contains(CallRecordAction.RESPOND));
        // Push-to-talk: a touch-down starts recording and sets muted, and a touch-up stops both. A
        // cancel after a down ends them the same way as an up.
        controls.onMicrophoneTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(PushToTalkController.getInstance().isRecording());
        assertTrue(controls.muted);
        controls.onMicrophoneTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(PushToTalkController.getInstance().isRecording());
        assertFalse(controls.muted);
        controls.onMicrophoneTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        controls.onMicrophoneTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertFalse(PushToTalkController.getInstance().isRecording());
        assertFalse(controls.muted);

        controls.onHangupClicked();
        // The action stream saw exactly answer and then end, in that order.
        assertEquals(Arrays.asList(VideoStreamControlFragment.Action.ANSWER, VideoStreamControlFragment.Action.END), actions);
        assertTrue(controls.requireActivity().isFinishing());
    }

    @Test
    public void aWelriroCallWhoseProxyFailsStreamsAgainOnTheProxyTheDoorbellSendsAfterReconnect() throws Exception {
        forceWelriro();
        VideoStreamControlFragment controls = ringingCall(new ArrayList<>());
        controls.onAnswerClick(controls.answerButton);
        // the doorbell wakes with a proxy lacking its session, and once asked to reconnect with a whole one
        boolean[] reconnect = {false};
        // reconnect and seen are one-element arrays so the lambda can change them. reconnect is
        // ORed over every message, so it stays true once a reconnect has been seen.
        int[] seen = {0};
        await(() -> {
            List<JsonElement> messages = pubnub.published("doorbell-D1");
            for (; seen[0] < messages.size(); seen[0]++) {
                String status = messages.get(seen[0]).getAsJsonObject().get("status").getAsString();
                reconnect[0] |= status.equals("reconnect");
                if (status.equals("wakeup") || status.equals("reconnect")) {
                    // Before a reconnect the awake reply carries an empty session; after one, it
                    // carries s2.
                    pubnub.publish("doorbell-D1", "{status:'awake',proxy:{session:'" + (reconnect[0] ? "s2" : "")
                            + "',proxyIP:'10.0.0.8',deviceIP:'10.0.0.9'}}");
                }
            }
            return controls.streamState == IVStreamState.STREAMING_VIDEO;
        });
        // The stream is only expected to reach STREAMING_VIDEO after the reconnect, which this
        // confirms.
        assertTrue(reconnect[0]);
    }

    @Test
    public void onALockedPhoneTheBridgedLockIsOperatedOnlyOnceThePhoneIsUnlocked() throws Exception {
        forceWelriro();
        Lock lock = bridgedLock();
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        // A secure and locked keyguard makes the answered call show STREAMING_LOCKED instead of
        // the unlocked controls.
        keyguard.setIsDeviceSecure(true);
        keyguard.setIsDeviceLocked(true);
        VideoStreamControlFragment controls = streamingControls();
        controls.onAnswerClick(controls.answerButton);
        assertEquals(VideoStreamControlFragment.DisplayState.STREAMING_LOCKED, controls.displayState);

        // The fingerprint button starts a prompt for a result. The phone is unlocked before
        // RESULT_OK comes back, and that moves the controls to STREAMING_UNLOCKED.
        controls.onFingerprintClick();
        FragmentActivity host = controls.requireActivity();
        Intent prompt = shadowOf(host).getNextStartedActivityForResult().intent;
        keyguard.setIsDeviceLocked(false);
        shadowOf(host).receiveResult(prompt, Activity.RESULT_OK, null);
        assertEquals(VideoStreamControlFragment.DisplayState.STREAMING_UNLOCKED, controls.displayState);
        // Publishing is part of the condition, so a locked status is sent again on each poll until
        // the bridge controller reports LOCKED.
        await(() -> pubnub.publish("lock-L1", "{\"status\":\"kAugLockState_Locked\"}") > 0 && state(lock) == Lock.LockStatus.LOCKED);
        // The lock button then operates the lock over the bridge, which is expected to end
        // UNLOCKED.
        controls.onLockButtonClicked();
        await(() -> state(lock) == Lock.LockStatus.UNLOCKED);
    }

    @Test
    public void theClipShowsForAPaidDoorbellAndTheOfferForAnUnpaidOne() throws Exception {
        // The clip expires three days and an hour from now, so the trial banner's day count is
        // expected to read 3 days.
        server.addClip("V1", 2, "http://127.0.0.1/v1.mp4", DateTime.now().plusDays(3).plusHours(1).toString());
        EventData event = new EventData();
        event.eventID = "E1";
        // The raw JSON ties the event to doorbell D1 and clip V1; the event is stored locally
        // under E1, which showEvent opens.
        event.rawData = "{\"deviceID\":\"D1\",\"dvrID\":\"V1\",\"dateTime\":" + System.currentTimeMillis()
                + ",\"action\":\"Doorbell rang\",\"info\":{}}";
        event.save();

        DoorbellEventDetailFragment unpaid = showEvent();
        // Without a subscription, the event shows as Unpaid_VideoAvailable_Grandfathered with the
        // trial banner visible.
        assertEquals(DisplayState.Unpaid_VideoAvailable_Grandfathered, unpaid.displayState);
        assertEquals(View.VISIBLE, unpaid.trialCTAContainer.getVisibility());
        assertTrue(unpaid.trialCTABannerText.getText().toString().contains("3 days"));

        // After the server gives the user a subscription to D1, a freshly opened screen shows the
        // paid state and the download button.
        server.subscribe(me, "D1");
        DoorbellEventDetailFragment paid = showEvent();
        assertEquals(DisplayState.Paid_VideoAvailable, paid.displayState);
        assertEquals(View.VISIBLE, paid.downloadButton.getVisibility());
    }

    @Test
    public void chimeLedVolumeAndNameAreSavedAndANameOfOneLetterIsRefused() throws Exception {
        ChimeSettingsActivity screen = Robolectric.buildActivity(ChimeSettingsActivity.class,
                ChimeSettingsActivity.createIntent(app, Chime.getFromDB("C1"))).setup().get();
        // The screen is ready once it is still open and its name field has text.
        await(() -> !screen.isFinishing() && screen.chimeName.value.getText().length() > 0);
        // The serial is shown in upper case, so the stored c100 reads C100.
        assertEquals("C100", screen.serialContainer.value.getText().toString());

        // Switching the LED on must reach the server's settings as buttonPushLed true.
        screen.buttonPushIndicatorSwitch.setChecked(true);
        await(() -> chimeOnServer().has("settings")
                && chimeOnServer().getAsJsonObject("settings").get("buttonPushLed").getAsBoolean());
        // The low menu item is expected to set speakerVolume 1 on the server.
        screen.onMenuItemClick(screen.popupMenu.getMenu().findItem(com.bradalia.luna.R.id.menu_setting_low));
        await(() -> chimeOnServer().getAsJsonObject("settings").get("speakerVolume").getAsInt() == 1);

        // Renaming uses an input dialog. Its positive button stays disabled for the one-letter A
        // and is pressed once the name reads Upstairs.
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
    public void aChimeIsFactoryResetAndTheKeychainOpens() throws Exception {
        ChimeSettingsActivity screen = Robolectric.buildActivity(ChimeSettingsActivity.class,
                ChimeSettingsActivity.createIntent(app, Chime.getFromDB("C1"))).setup().get();
        await(() -> !screen.isFinishing() && screen.chimeName.value.getText().length() > 0);
        // Delete asks for confirmation in a dialog titled chime_reset_title. Confirming must
        // remove the chime from the server's doorbell and open the keychain.
        screen.onChimeSettingsDeleteClicked();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getTitleView().getText().toString().equals(app.getString(R.string.chime_reset_title)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        await(() -> server.doorbell("D1").getAsJsonArray("chimes").size() == 0);
        // getNextStartedActivity takes one started activity off the queue each time. Each poll
        // therefore looks at the next one until KeychainActivity comes.
        await(() -> KeychainActivity.class.getName().equals(nextStarted()));
    }

    @Test
    public void aChimeTakenOffTheDoorbellElsewhereIsNoLongerStoredWithIt() throws Exception {
        // The chime is deleted through the API rather than the app. A sync must then drop it from
        // the stored doorbell.
        AugustAPIRestAdapter.getAugustAPI().deleteChime("D1", "C1").blockingAwait();
        DatabaseSyncService.sync(app).blockingGet();
        await(() -> Doorbell.getFromDB("D1").getChimes().isEmpty());
    }

    @Test
    public void aClipIsHandedToTheDownloadManagerFromItsAddressOnTheServer() throws Exception {
        server.addClip("V1", 4, server.url() + "clips/v1.mp4", DateTime.now().plusDays(30).toString());
        // A fixed time names the file. startCommand runs onStartCommand with flags 0 and start id
        // 1.
        DateTime at = new DateTime(2026, 5, 4, 10, 30);
        Robolectric.buildService(VideoDownloadService.class, VideoDownloadService.createIntent(app, "D1", "V1", at))
                .create().startCommand(0, 1);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The request reaches the download manager asynchronously, so its count is awaited.
        await(() -> shadowOf(downloads).getRequestCount() == 1);

        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(server.url() + "clips/v1.mp4", request.getUri().toString());
        // The file goes into the public downloads folder, named by getFileFormat of the given time
        // plus .mp4.
        assertTrue(request.getDestination().getPath().endsWith(
                Environment.DIRECTORY_DOWNLOADS + "/" + AugustDateFormat.getFileFormat(at) + ".mp4"));
    }

    @Test
    public void anOrihsPushGoesToTheScreenListeningForItElseToANotification() {
        Bundle[] received = new Bundle[1];
        // The handler records the payload and returns true, which takes the push.
        OrihsNotificationBroadcastReceiver receiver = new OrihsNotificationBroadcastReceiver(app, (context, payload) -> {
            received[0] = payload.data;
            return true;
        });
        // While registered, the receiver gets the push and no notification is posted. After
        // unregistering, the same push becomes a notification.
        receiver.register();
        push("orihs", "title", "Access request");
        assertEquals("Access request", received[0].getString("title"));
        assertNull(notification(LunaGcmListenerService.ORIHS_NOTIFICATION_ID));

        receiver.unregister();
        push("orihs", "title", "Access request");
        assertEquals("Access request", notification(LunaGcmListenerService.ORIHS_NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Pushes a BUTTON_PUSH for D1 and returns the ring notification it posted, or null if none was
     * posted.
     */
    private Notification ring() {
        push(Doorbell.BUTTON_PUSH, "doorbellID", "D1");
        return notification(LunaGcmListenerService.DOORBELL_CALL_NOTIFICATION_ID);
    }

    /** A push message, as Firebase Cloud Messaging hands it to the app's push service (the one its manifest names for push events). */
    private void push(String type, String key, String value) {
        // Asserts that the manifest routes the messaging action to LunaGcmListenerService before
        // the test calls that service directly.
        assertEquals(LunaGcmListenerService.class.getName(), app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        // The service is built and created by Robolectric, then given a RemoteMessage with the
        // type and one data pair. Idling runs what it posts.
        Robolectric.buildService(LunaGcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("luna@fcm.googleapis.com").addData("type", type).addData(key, value).build());
        idle();
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * The doorbell's side of a live view on its channel: a call started by the server is confirmed
     * with its id, a wake-up answered as awake with its proxy or, for WebRTC, with its offer (same tid, a new session), the phone's answer
     * with an ack and the doorbell's candidate.
     */
    private boolean actAsTheDoorbell(int[] seen) {
        List<JsonElement> messages = pubnub.published("doorbell-D1");
        // Reading starts at seen[0], and the index moves past every message, so a reply is
        // published once although this runs on each poll. The doorbell's own replies land on the
        // same channel but match no branch.
        for (; seen[0] < messages.size(); seen[0]++) {
            JsonObject m = messages.get(seen[0]).getAsJsonObject();
            String status = m.get("status").getAsString();
            if (status.equals("doorbell_call_initiated")) {
                pubnub.publish("doorbell-D1", "{status:'initiate',callID:" + m.get("callID") + "}");
            } else if (status.equals("wakeup") && !m.has("webrtc")) {
                pubnub.publish("doorbell-D1", "{status:'awake',proxy:{session:'s1',proxyIP:'10.0.0.8',deviceIP:'10.0.0.9'}}");
            } else if (status.equals("wakeup")) {
                pubnub.publish("doorbell-D1", "{status:'offer',tid:" + m.get("tid") + ",session_id:77,jsep:{type:'offer',sdp:'"
                        + "v=0\\r\\no=- 1 2 IN IP4 10.0.0.9\\r\\ns=-\\r\\nt=0 0\\r\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\na=mid:0\\r\\n"
                        + "a=sendrecv\\r\\nm=video 9 UDP/TLS/RTP/SAVPF 96\\r\\na=mid:1\\r\\na=sendonly\\r\\n'}}");
            } else if (status.equals("answer") && m.get("session_id").getAsLong() == 77) {
                pubnub.publish("doorbell-D1", "{status:'ack',tid:" + m.get("tid") + "}");
                pubnub.publish("doorbell-D1", "{status:'trickle',session_id:77,candidates:[{sdpMid:'1',sdpMLineIndex:1,"
                        + "candidate:'candidate:1 1 udp 2122260223 10.0.0.9 5000 typ host'}]}");
            }
        }
        // Always true, so a caller's condition rests on its second part.
        return true;
    }

    /** The server's switch to the WelriRo path, whose states the call controls follow; the app's sync fetches it. */
    private void forceWelriro() {
        // The feature switch is set on the server and only takes effect in the app after the sync
        // fetches it.
        server.appFeatures(JsonParser.parseString("{forceWebRtcProtocol:'welriro'}").getAsJsonObject());
        DatabaseSyncService.sync(app).blockingGet();
    }

    /** The controls on the call screen of a ringing WelriRo call, as a ring opens it. */
    private VideoStreamControlFragment ringingCall(List<VideoStreamControlFragment.Action> actions) throws Exception {
        // setup runs the call screen through to resumed. Every control action is recorded into the
        // caller's list, and the controller is kept for tearDown.
        DoorbellStreamActivity call = Robolectric.buildActivity(DoorbellStreamActivity.class,
                DoorbellStreamActivity.createIntent(app, StreamType.BUTTON_PUSH, doorbell, false)).setup().get();
        VideoStreamControlFragment controls = controls(call);
        controls.observeAction().subscribe(actions::add);
        streaming = call.controller;
        return controls;
    }

    /** The controls of a ringing WelriRo call whose stream (the test's doorbell answering) is up. */
    private VideoStreamControlFragment streamingControls() throws Exception {
        DoorbellStreamController controller = Injector.get().doorbellStreamServices().getController(doorbell);
        // A plain FragmentActivity hosts the controls. commitNow adds them at once, so they exist
        // before initStream and startStream are called.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoStreamControlFragment controls = VideoStreamControlFragment.createInstance(doorbell, StreamType.BUTTON_PUSH, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controls).commitNow();
        controller.initStream(doorbell, host, host);
        controller.startStream(StreamType.BUTTON_PUSH, new TextureViewRenderer(host), null);
        streaming = controller;
        int[] seen = {0};
        // Waits until the doorbell's replies have brought the stream up to STREAMING_VIDEO.
        await(() -> actAsTheDoorbell(seen) && controls.streamState == IVStreamState.STREAMING_VIDEO);
        return controls;
    }

    /** Answered on the controls, the call streams (the test's doorbell answering) and they show the state given. */
    private void answer(VideoStreamControlFragment controls, VideoStreamControlFragment.DisplayState shown) throws Exception {
        // The display state is awaited while the doorbell's replies are played.
        controls.onAnswerClick(controls.answerButton);
        int[] seen = {0};
        await(() -> actAsTheDoorbell(seen) && controls.displayState == shown);
    }

    private static VideoStreamControlFragment controls(DoorbellStreamActivity call) {
        return (VideoStreamControlFragment) call.getSupportFragmentManager().findFragmentById(R.id.videostream_frame_controls);
    }

    /** A lock with a bridge in the doorbell's house, linked to the doorbell; a new graph whose channels know it. */
    private Lock bridgedLock() throws Exception {
        // Lock L1, with bridge B1 and its own channel lock-L1, is added to the doorbell's house.
        Map<String, Object> info = new HashMap<>();
        info.put("LockID", "L1");
        info.put("LockName", "Front door");
        info.put("SerialNumber", "L1SERIAL");
        info.put("type", 3);
        info.put("Bridge", Collections.singletonMap("_id", "B1"));
        info.put("pubsubChannel", "lock-L1");
        info.put("messagingProtocol", "pubnub");
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(doorbell.getHouseID(), info).blockingGet();
        LunaLockJobsTest.knowCapability(server, "L1SERIAL");
        DatabaseSyncService.sync(app).blockingGet();
        // The doorbell is linked to the lock locally. The write is asynchronous, so the stored
        // link is awaited.
        doorbell.lockID = "L1";
        doorbell.writeToDBAsync();
        await(() -> Doorbell.getFromDB("D1").hasLock());
        // The graph and the bridge controller singleton are reset so both are built again knowing
        // the new lock. ON_START puts the process lifecycle in the foreground, and tearDown undoes
        // that with ON_STOP.
        server.pubnub = pubnub;
        Injector.foregroundComponent = null;
        Injector.initForeground();
        LunaBridgeController.instance = null;
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        return Lock.getFromDB("L1");
    }

    private static Lock.LockStatus state(Lock lock) {
        // Null until the bridge controller holds a status for the lock.
        RemoteLockStatus status = LunaBridgeController.getInstance().getCurrentStatus(lock);
        return status == null ? null : status.getLockState();
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when no activity was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The event's detail screen, opened by its Intent as the activity feed would. */
    private DoorbellEventDetailFragment showEvent() throws Exception {
        CameraEventDetailActivity screen = Robolectric.buildActivity(CameraEventDetailActivity.class,
                CameraEventDetailActivity.createIntent(app, "E1")).setup().get();
        DoorbellEventDetailFragment fragment = (DoorbellEventDetailFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.camera_event_detail_container);
        // Waits until the fragment has a display state and shows its download button.
        await(() -> fragment.displayState != null && fragment.downloadButton.getVisibility() == View.VISIBLE);
        return fragment;
    }

    private JsonObject chimeOnServer() {
        // The doorbell has one chime, so index 0 is C1.
        return server.doorbell("D1").getAsJsonArray("chimes").get(0).getAsJsonObject();
    }

    private String calls() {
        JsonArray calls = server.doorbell("D1").getAsJsonArray("calls");
        // Gives an empty string while the server has no calls array, so contains checks fail
        // instead of throwing.
        return calls == null ? "" : calls.toString();
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * Each miss idles the main looper and sleeps 20 ms of real time, so both posted tasks and
     * background threads move on. The assertion fails with timed out after 30 seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(20);
        }
    }
}
