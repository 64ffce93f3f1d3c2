/*
 * Drives the Compose access-control screen against StandInApiServer. start signs Ann in, then
 * creates house "Home" with the "Front" lock, gives the server its key and capability, and puts
 * the StandInLock in Bluetooth reach. Each test syncs the database, builds AccessControlActivity
 * for that house and then works through the Compose semantics tree. waitFor polls idle() until an
 * enabled node with the text appears, find searches depth-first, and click invokes the node's
 * onClick action directly. stop unpauses the Choreographer and drains the looper before stopping
 * the server and calling LunaStartTest.newProcess.
 */
package com.bradalia.luna.ui.accessControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradalia.ble2.AugustBluetoothManagerTest;
import com.bradalia.luna.LunaStartTest;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeActivity;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A house's access-control screen, and an owner creating an entry code from it. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest {
    /**
     * Shared with AugustBluetoothManagerTest so that the lock added on the server has the same id
     * as the one its helpers make known over Bluetooth.
     */
    static final String LOCK_ID = AugustBluetoothManagerTest.LOCK_ID;

    /**
     * Built with the same KEY and serial "L1SERIAL" as the server's lock. It is final, and the
     * supplier handed to inReach returns this one instance, so the test reads the codes it
     * received through standIn.keyCodes.
     */
    final StandInLock standIn = new StandInLock(AugustBluetoothManagerTest.KEY, "L1SERIAL", "2.0.1");
    StandInApiServer server;
    AugustAPI api;
    /**
     * Set in start; openScreen passes it as EXTRA_HOUSE_ID.
     */
    String houseId;
    /**
     * Ann's user id as the server returned it from login, not her name.
     */
    String ann;

    /** Ann, signed in, owns "Home" with its "Front" lock, which is in reach. */
    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        // Must run before any login or API call, so that every request goes to this test's server.
        Prefs.setApiRoot(server.url());
        ann = signIn("ann");
        api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        houseId = api.createHouse(house).blockingGet().HouseID;
        Map<String, Object> lock = new HashMap<>();
        lock.put("LockID", LOCK_ID);
        lock.put("LockName", "Front");
        lock.put("SerialNumber", "L1SERIAL");
        lock.put("type", 3);
        api.addLockToHouse(houseId, lock).blockingGet();
        // Both sides must know the lock: the server gets its key and capability, and the phone
        // finds the lock in reach and knows its key.
        server.lockKey(LOCK_ID, AugustBluetoothManagerTest.KEY);
        LunaLockJobsTest.knowCapability(server, "L1SERIAL");
        AugustBluetoothManagerTest.inReach(() -> standIn);
        AugustBluetoothManagerTest.knowLock(AugustBluetoothManagerTest.KEY);
    }

    @After
    public void stop() {
        // A frame left pending while paused would stall Compose's frame dispatcher for the tests after this one.
        ShadowChoreographer.setPaused(false);
        // Once unpaused, 100 ms of idling lets any frames queued during the test run before the
        // server goes away.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        server.stop();
        LunaStartTest.newProcess();
    }

    static String signIn(String name) {
        String id = AugustAPIClient.login("email:" + name + "@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(id));
        return id;
    }

    Activity openScreen() {
        // blockingGet waits for the sync to finish, so the house and lock made on the server have
        // been synced before the activity is built.
        DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
        return Robolectric.buildActivity(AccessControlActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccessControlActivity.class)
                .putExtra(AccessControlActivity.EXTRA_HOUSE_ID, houseId)).setup().get();
    }

    /** A code for the user, as the server keeps it once the lock has it. */
    void codeOnServer(String userId, String pin) {
        // Two calls per code, "intent" then "commit", both carrying the same pin, slot 7 and
        // command "load".
        for (String action : new String[] {"intent", "commit"}) {
            JsonObject body = new JsonObject();
            body.addProperty("pin", pin);
            body.addProperty("slot", 7);
            body.addProperty("command", "load");
            body.addProperty("action", action);
            api.setEntryCodeState(LOCK_ID, userId, body).blockingGet();
        }
    }

    @Test
    public void aBasicUserSeesTheirOwnCodeAndNotOthers() throws Exception {
        codeOnServer(ann, "135790");
        String bo = signIn("bo");
        // Bo is signed in only to get his id; Ann becomes current again because she adds Bo to her
        // lock.
        signIn("ann");
        api.addUserToLock(bo, LOCK_ID, "user", new HashMap<>()).blockingGet();
        codeOnServer(bo, "864200");
        // The screen opens as Bo, who was added with the "user" role.
        signIn("bo");

        Activity screen = openScreen();

        // Waiting first matters: the null checks below would pass trivially if they ran before the
        // screen had composed anything.
        waitFor(screen, "Your entry code 864200");
        // find matches substrings, so this fails if Ann's pin "135790" appears inside any shown
        // text.
        assertNull(find(root(screen.getWindow().getDecorView()), "135790"));
        assertNull(find(root(screen.getWindow().getDecorView()), "Create entry code"));
    }

    @Test
    public void anOwnerCreatesAUsersCodeThatReachesServerAndLock() throws Exception {
        // Unpaused, each Choreographer frame moves the clock on: while a progress indicator spins, one
        // idle() would run frames until the 20 s connect timeout fires.
        ShadowChoreographer.setPaused(true);
        Activity screen = openScreen();
        click(waitFor(screen, "Create entry code"));
        Intent create = null;
        // Activities don't start by themselves under Robolectric, so this polls up to 20000 times
        // for the Intent the click recorded.
        for (int i = 0; i < 20000 && create == null; i++) {
            idle();
            create = shadowOf(screen).getNextStartedActivity();
        }
        // The recorded Intent is built into the create screen by hand.
        Activity creating = Robolectric.buildActivity(AccessControlCreateEntryCodeActivity.class, create).setup().get();
        click(waitFor(creating, "Save code"));
        // Saving reaches the server and the lock asynchronously, so this idles for up to 30000
        // rounds until the screen finishes.
        for (int i = 0; i < 30000 && !creating.isFinishing(); i++) {
            idle();
        }

        // The code then must be both in the server's LOADED list and among the codes the
        // StandInLock holds.
        assertEquals(1001, shadowOf(creating).getResultCode());
        String pin = api.getEntryCodes(LOCK_ID).blockingGet().get(EntryCodeState.LOADED).get(0).getCode();
        assertTrue(standIn.keyCodes.containsValue(pin));
    }

    static void idle() throws InterruptedException {
        // Each call moves the main looper on by 1 ms, and the 2 ms of real sleep gives work on
        // other threads time to progress between steps.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Thread.sleep(2);
    }

    /**
     * Calls the onClick action from the node's semantics configuration directly, with no touch
     * events; the cast assumes the action takes no arguments and returns Boolean.
     */
    static void click(SemanticsNode node) {
        ((AccessibilityAction<Function0<Boolean>>) node.getConfig().get(SemanticsActions.INSTANCE.getOnClick())).getAction().invoke();
    }

    /** The enabled semantics node showing this text, once it is on screen. */
    static SemanticsNode waitFor(Activity screen, String text) throws InterruptedException {
        // Gives up after 20000 rounds of idle() and throws an AssertionError naming the text.
        for (int tries = 0; tries < 20000; tries++) {
            idle();
            SemanticsNode node = find(root(screen.getWindow().getDecorView()), text);
            // A node carrying the Disabled property is skipped, so a button that is still disabled
            // while loading is never returned.
            if (node != null && !node.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled())) {
                return node;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /**
     * Returns null when the window holds no Compose view; find accepts that null and returns null
     * too.
     */
    static SemanticsNode root(View decor) {
        View compose = compose(decor);
        return compose == null ? null : ((ViewRootForTest) compose).getSemanticsOwner().getRootSemanticsNode();
    }

    /**
     * Searches depth-first and returns the first view that is a ViewRootForTest. The loop test
     * rechecks instanceof ViewGroup, so a plain view skips the loop and yields null.
     */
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

    /** The node showing this text (buttons merge their label's text), or with "" the first text field. */
    static SemanticsNode find(SemanticsNode node, String text) {
        if (node == null) {
            return null;
        }
        SemanticsConfiguration config = node.getConfig();
        // The Text property is a list, and its toString is what gets matched as a substring. For
        // example, "864200" matches a node whose text list prints as "[Your entry code 864200]". A
        // parent is checked before its children, so a merged button node is returned before its
        // label.
        if (text.isEmpty() ? config.contains(SemanticsActions.INSTANCE.getSetText())
                : config.contains(SemanticsProperties.INSTANCE.getText()) && config.get(SemanticsProperties.INSTANCE.getText()).toString().contains(text)) {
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

    /**
     * Joins every node's Text list depth-first, each followed by a space, and returns "" for a
     * null root.
     */
    static String dump(SemanticsNode node) {
        if (node == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            out.append(node.getConfig().get(SemanticsProperties.INSTANCE.getText())).append(' ');
        }
        for (SemanticsNode child : node.getChildren()) {
            out.append(dump(child));
        }
        return out.toString();
    }
}
