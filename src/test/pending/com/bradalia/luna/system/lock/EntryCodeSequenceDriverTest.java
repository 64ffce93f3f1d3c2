package com.bradalia.luna.system.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bradalia.ble2.AugustBluetoothManagerTest;
import com.bradalia.luna.Injector;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeActivity;
import com.bradalia.luna.ui.accessControl.model.UserItem;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;
import com.augustsdk.device.core.model.DeviceId;
import com.augustsdk.foundation.model.UserId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import kotlin.jvm.functions.Function0;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J25: entry codes go to the server (intent, then commit) and onto the lock over Bluetooth.
 * J26: an owner creates a user's code from the create-entry-code screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryCodeSequenceDriverTest {
    static final String LOCK_ID = AugustBluetoothManagerTest.LOCK_ID;
    static final byte[] KEY = AugustBluetoothManagerTest.KEY;

    final StandInLock standIn = new StandInLock(KEY, "L1SERIAL", "2.0.1");
    StandInApiServer server;
    Lock lock;
    EntryCodeUser owner;

    /** The graphs are process-wide; each test's app builds its own, as a new process would. */
    @BeforeClass
    public static void newProcess() {
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    @Before
    public void lockOnServerAndInReach() throws Exception {
        AugustBluetoothManagerTest.inReach(() -> standIn);
        Injector.get().dataStreamBroker();
        Injector.getBackground().deviceCapabilityDao();
        AugustBluetoothManagerTest.knowLock(KEY);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        String userId = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(userId));
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        String houseId = AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
        Map<String, Object> added = new HashMap<>();
        added.put("LockID", LOCK_ID);
        added.put("LockName", "Front");
        added.put("type", 3);
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseId, added).blockingGet();
        lock = new Lock(JsonParser.parseString("{LockID:'" + LOCK_ID + "',LockName:'Front',type:3,users:{'" + userId
                + "':{UserType:'superuser'}}}").getAsJsonObject());
        owner = new EntryCodeUser("Ann", "Lee", userId, "+15550100");
        lock.writeToDB();
    }

    @After
    public void stop() {
        server.stop();
        newProcess();
    }

    void run(EntryCode code, EntryCodeUser user) throws Exception {
        AugustBluetoothManagerTest.offMain(() -> {
            new EntryCodeSequenceDriver.Builder().push(code, lock, user, EntryCodeSequenceDriver.TransportMode.BLE).execute().blockingAwait();
            return null;
        });
    }

    JsonObject pins() {
        return AugustAPIRestAdapter.getAugustAPI().getEntryCodes(LOCK_ID).map(c -> (JsonObject) JsonParser.parseString(
                com.bradalia.luna.constants.GsonSingleton.get().toJson(c))).blockingGet();
    }

    @Test
    public void aNewCodeReachesServerAndLockAndADisabledOneLeavesTheLock() throws Exception {
        EntryCode code = new EntryCode("246810", new User(owner), EntryCodeState.LOADED, new EntryCodeSchedule());
        run(code, owner);
        int slot = code.getSlot();
        assertEquals("246810", standIn.entryCodes.get(slot));
        assertEquals("246810", pins().getAsJsonArray("loaded").get(0).getAsJsonObject().get("pin").getAsString());

        run(new EntryCode(code, EntryCodeState.DISABLED), owner);
        assertFalse(standIn.entryCodes.containsValue("246810"));
        assertEquals(0, pins().getAsJsonArray("loaded").size());
        assertEquals("246810", pins().getAsJsonArray("disabled").get(0).getAsJsonObject().get("pin").getAsString());
    }

    @Test
    public void anOwnerCreatesACodeFromTheScreen() throws Exception {
        UserItem ann = new UserItem(new UserId(owner.getUserId()), new DeviceId(LOCK_ID), "Ann Lee", null);
        Activity screen = Robolectric.buildActivity(AccessControlCreateEntryCodeActivity.class,
                AccessControlCreateEntryCodeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), ann, "Front")).setup().get();
        SemanticsNode save = waitFor(screen, "Save code", true);
        ((AccessibilityAction<Function0<Boolean>>) save.getConfig().get(SemanticsActions.INSTANCE.getOnClick())).getAction().invoke();
        for (long end = System.currentTimeMillis() + 90_000; !screen.isFinishing() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        if (!screen.isFinishing()) {
            AugustBluetoothManagerTest.offMain(() -> Lock.getFromDB(LOCK_ID).getBluetoothConnectionOnce(null).blockingGet());
        }
        SemanticsNode error = find(root(screen), "Could not");
        assertTrue(error == null ? "not finished" : error.getConfig().get(SemanticsProperties.INSTANCE.getText()).toString(), screen.isFinishing());
        assertEquals(1001, shadowOf(screen).getResultCode());
        String pin = pins().getAsJsonArray("loaded").get(0).getAsJsonObject().get("pin").getAsString();
        assertTrue(standIn.entryCodes.containsValue(pin));
    }

    /** The merged semantics node showing this text, once it is (enabled or not) on screen. */
    static SemanticsNode waitFor(Activity screen, String text, boolean enabled) {
        for (int tries = 0; tries < 4000; tries++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            SemanticsNode node = find(root(screen), text);
            if (node != null && node.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()) != enabled) {
                return node;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    static SemanticsNode root(Activity screen) {
        return ((ViewRootForTest) compose(screen.getWindow().getDecorView())).getSemanticsOwner().getRootSemanticsNode();
    }

    static View compose(View view) {
        if (view instanceof ViewRootForTest) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = compose(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static SemanticsNode find(SemanticsNode node, String text) {
        SemanticsConfiguration config = node.getConfig();
        if (config.contains(SemanticsProperties.INSTANCE.getText()) && config.get(SemanticsProperties.INSTANCE.getText()).toString().contains(text)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCodeAnotherUserHoldsIsRefusedAndNeverReachesTheLock() throws Exception {
        run(new EntryCode("135790", new User(owner), EntryCodeState.LOADED, new EntryCodeSchedule()), owner);
        standIn.entryCodes.clear();
        EntryCodeUser guest = new EntryCodeUser("Bo", "Ng", "guest-1", "+15550101");
        try {
            run(new EntryCode("135790", new User(guest), EntryCodeState.LOADED, new EntryCodeSchedule()), guest);
            throw new AssertionError("a taken code was accepted");
        } catch (EntryCodeSequenceDriver.EntryCodeSyncException e) {
            assertEquals(EntryCodeSequenceDriver.EntryCodeSyncException.EntryCodeSyncError.CODE_TAKEN, e.error);
        }
        assertTrue(standIn.entryCodes.isEmpty());
    }
}
