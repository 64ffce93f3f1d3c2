/*
 * Exercises the dual-lock flows under Robolectric against StandInApiServer. setUp logs in, creates
 * a house and adds locks P and S, each with a bridge and both capabilities. The tests drive
 * RegisterDualLockActivity, DualLockSettingsActivity and RegisterDualLockSettingsViewModel, then
 * read the outcome back through the server's group, device and rule endpoints using the api field.
 * UI steps go through click and until, which poll while idling the main looper so posted work and
 * network results can land. The Injector graphs are static, so they are cleared before the class
 * and after every test, and each test builds its own.
 */
package com.bradalia.luna.ui.settings.dualLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.bradalia.ble2.AugustBluetoothManagerTest;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.ui.settings.dualLock.view.RegisterDualLockFragmentDirections;
import com.bradalia.standin.StandInLock;
import com.bradalia.standin.StandInPubNub;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.repository.LockRepository;
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockSettingsViewModel;
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockSettingsViewModel.SettingsState;
import com.bradalia.luna.ui.settings.lock.DualLockSettingsActivity;
import com.bradalia.luna.utils.viewmodel.UiState;
import com.bradalia.standin.StandInApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A dual lock registered from its screens, its rules changed and the pair delinked. */
@RunWith(RobolectricTestRunner.class)
public class DualLockTest {

    /**
     * Created in setUp for each test; api and houseID are used by lock, rulesOf and the tests.
     */
    private StandInApiServer server;
    private AugustAPI api;
    private String houseID;

    /** The graphs are process-wide; each test's app builds its own, as a new process would. */
    @BeforeClass
    public static void newProcess() {
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    @Before
    public void setUp() throws Exception {
        // Has Robolectric check that every started activity is declared in the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        // Points the HTTP client at this test's server before the login, so every call below
        // reaches it.
        Prefs.setApiRoot(server.url());
        String me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(me));
        api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        houseID = api.createHouse(house).blockingGet().HouseID;
        // P and S both qualify for pairing: each has a bridge, the second-lock capability and
        // secure mode.
        lock("P", "Front door", true, true, true);
        lock("S", "Side door", true, true, true);
    }

    @After
    public void tearDown() {
        server.stop();
        User.setCurrentUser(null);
        // Clears the graphs again so the next test does not reuse the ones built in this test.
        newProcess();
    }

    /**
     * Adds a lock to the house. With bridge set it gets a Bridge object whose _id is "B-" plus the
     * ID, for example "B-S" for S. secondary and secure become its supportsDualLockSecondary and
     * supportsSecureMode capabilities.
     */
    private void lock(String id, String name, boolean bridge, boolean secondary, boolean secure) {
        Map<String, Object> lock = new HashMap<>();
        lock.put("LockID", id);
        lock.put("LockName", name);
        if (bridge) {
            lock.put("Bridge", Map.of("_id", "B-" + id));
        }
        lock.put("capabilities", Map.of("supportsDualLockSecondary", secondary, "supportsSecureMode", secure));
        api.addLockToHouse(houseID, lock).blockingGet();
    }

    /**
     * Polls up to 1000 times at 30 ms (about 30 s), idling the main looper between checks, and
     * fails the test if the condition never holds.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the view exists, is shown and is enabled before clicking. It then idles the
     * looper once so the work the click posts runs before the next step.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        until(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown() && activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the choice, laid out so that they exist. */
    private static RecyclerView rows(Activity activity) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind its rows,
        // so getChildCount and getChildAt can see them.
        RecyclerView list = activity.findViewById(R.id.chooseDualLockList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private JsonArray rulesOf(String lockId) {
        // Takes the first duallocks group the lock belongs to and returns that group's rules; it
        // throws if the lock has no such group.
        String group = api.getGroups(lockId, "lock", "duallocks").blockingGet().getAsJsonArray("groups").get(0).getAsJsonObject().get("id").getAsString();
        return api.getGroupRules(group).blockingGet().getAsJsonArray("rules");
    }

    @Test
    public void aDualLockIsRegisteredFromItsScreens() throws Exception {
        // left out of the choice: no bridge, no second-lock capability, already linked to another lock
        lock("X", "Garage", false, true, true);
        lock("Y", "Shed", true, false, true);
        lock("Z", "Gate", true, true, true);
        // A group created for device Q with Z as a member; that membership is what keeps Z out of
        // the choice.
        JsonObject other = new JsonObject();
        other.addProperty("deviceID", "Q");
        api.addGroupDevices(api.createGroup(other).blockingGet().get("id").getAsString(),
                com.google.gson.JsonParser.parseString("{\"devices\":[{\"id\":\"Z\",\"type\":\"lock\"}]}").getAsJsonObject()).blockingGet();

        // Starting for P, the flow is: intro button, pick the only row, confirm the choice,
        // continue, then accept the settings page with its defaults.
        Activity activity = Robolectric.buildActivity(RegisterDualLockActivity.class,
                RegisterDualLockActivity.newIntent(RuntimeEnvironment.getApplication(), "P")).setup().get();
        click(activity, R.id.registerDualLockPositiveButton);
        // Exactly one row must show: of S, X, Y and Z, only S passes all three filters.
        until(() -> activity.findViewById(R.id.chooseDualLockList) != null && rows(activity).getChildCount() == 1);
        CheckedTextView row = (CheckedTextView) rows(activity).getChildAt(0);
        assertEquals("Side door", row.getText().toString());
        row.performClick();
        click(activity, R.id.chooseDualLockPositiveButton);
        click(activity, R.id.registerDualLockPositiveButton);
        click(activity, R.id.register_dual_lock_setting_positive);
        // The form container turning GONE and the success container being visible mark the
        // registration as done.
        until(() -> activity.findViewById(R.id.register_dual_lock_container_layout) != null
                && activity.findViewById(R.id.register_dual_lock_container_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.register_dual_lock_success_container_layout).getVisibility());

        // The server now has a duallocks group for P, with S as its first device.
        JsonObject group = api.getGroups("P", "lock", "duallocks").blockingGet().getAsJsonArray("groups").get(0).getAsJsonObject();
        JsonArray devices = api.getGroupDevices(group.get("id").getAsString()).blockingGet().getAsJsonArray("devices");
        assertEquals("S", devices.get(0).getAsJsonObject().get("id").getAsString());
        // lock both ways, unlock from the primary, secure both ways
        assertEquals(5, rulesOf("P").size());
        assertEquals("Linking locks", ((TextView) activity.findViewById(R.id.header_action_bar_title)).getText().toString());
    }

    @Test
    public void theSettingsChangeTheRulesAndDelinkThePair() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The pair is linked directly on the server with a single unlock rule from P to S, so the
        // screen opens with only unlock-together on.
        JsonObject body = new JsonObject();
        body.addProperty("deviceID", "P");
        String group = api.createGroup(body).blockingGet().get("id").getAsString();
        api.addGroupDevices(group, com.google.gson.JsonParser.parseString("{\"devices\":[{\"id\":\"S\",\"type\":\"lock\"}]}").getAsJsonObject()).blockingGet();
        api.addGroupRules(group, com.google.gson.JsonParser.parseString("{\"rules\":[{\"cause\":\"P\",\"effect\":\"S\",\"causeEvent\":\"unlock\",\"effectEvent\":\"unlock\",\"causeType\":\"lock\",\"effectType\":\"lock\"}]}").getAsJsonObject()).blockingGet();

        Activity activity = Robolectric.buildActivity(DualLockSettingsActivity.class,
                DualLockSettingsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "P", "S")).setup().get();
        // Waits for the loaded state, with the unlock switch checked and enabled, before touching
        // the other switch.
        until(() -> ((android.widget.CompoundButton) activity.findViewById(R.id.dual_lock_unlock_together_switch)).isChecked()
                && activity.findViewById(R.id.dual_lock_unlock_together_switch).isEnabled());
        activity.findViewById(R.id.dual_lock_lock_together_switch).performClick();
        // Turning lock-together on adds a lock rule in each direction, so the single unlock rule
        // becomes 3 rules. The switch being enabled again means the save has finished.
        until(() -> rulesOf("P").size() == 3 && activity.findViewById(R.id.dual_lock_lock_together_switch).isEnabled());

        // Delinking asks for confirmation. Once the positive button is pressed, P must end up in
        // no duallocks group and the screen must finish.
        activity.findViewById(R.id.dual_lock_setting_delinked_container).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> api.getGroups("P", "lock", "duallocks").blockingGet().getAsJsonArray("groups").size() == 0);
        until(activity::isFinishing);
    }

    @Test
    public void continueNeedsOneActionAndSecureNeedsBothLocks() throws Exception {
        // N has a bridge and the second-lock capability but no secure mode, so secure-together is
        // neither shown nor set for P with N.
        lock("N", "Back door", true, true, false);
        // The view model is built directly, with Dispatchers.IO for its repository work, and no
        // activity is involved.
        RegisterDualLockSettingsViewModel model = new RegisterDualLockSettingsViewModel("P", "N", new LockRepository(), Dispatchers.getIO());
        until(() -> model.getViewState().getValue() instanceof UiState.Success);
        assertFalse(((SettingsState.DualLockSettingsProperties) ((UiState.Success<?>) model.getViewState().getValue()).getData()).getShowSecureLockTogether());
        assertFalse(model.getDualLockSettings().getSecureLockTogether());

        // Each update is awaited until the state is Success again, so the next step reads a
        // settled state. With both unlock- and lock-together off, continue gives NoneSelected.
        model.updateSetting("unLockTogether", false);
        until(() -> model.getViewState().getValue() instanceof UiState.Success);
        model.updateSetting("lockTogether", false);
        until(() -> model.getViewState().getValue() instanceof UiState.Success);
        model.onContinueClicked();
        assertEquals(SettingsState.NoneSelected.INSTANCE, ((UiState.Success<?>) model.getViewState().getValue()).getData());
        // Turning one action back on is enough for continue to give ContinueReady.
        model.updateSetting("lockTogether", true);
        until(() -> model.getViewState().getValue() instanceof UiState.Success);
        model.onContinueClicked();
        assertEquals(SettingsState.ContinueReady.INSTANCE, ((UiState.Success<?>) model.getViewState().getValue()).getData());
    }

    @Test
    public void theTryOutUnlocksTheFirstLockAndEndsWhenTheSecondFollows() throws Exception {
        // the first lock in Bluetooth reach; the second one's bridge reports on its PubNub channel
        String first = "0123456789ABCDEF0123456789ABCDEF";
        byte[] key = "0123456789abcdef".getBytes();
        // The lock in reach is built with the same key and serial that the server holds for the
        // first lock.
        StandInLock front = new StandInLock(key, "L1SERIAL", "2.0.1");
        StandInPubNub pubnub = new StandInPubNub();
        // The server and the app's PubNub client both use the same StandInPubNub, so a message the
        // test publishes reaches the app.
        server.pubnub = pubnub;
        RxPubnub.origin = pubnub.origin();
        api.addLockToHouse(houseID, Map.of("LockID", first, "LockName", "Front door", "SerialNumber", "L1SERIAL", "type", 3)).blockingGet();
        server.lockKey(first, key);
        // T has no Bluetooth entry and is reached only through bridge B-T and channel lock-T.
        api.addLockToHouse(houseID, Map.of("LockID", "T", "LockName", "Back door", "SerialNumber", "L3SERIAL", "type", 3,
                "Bridge", Map.of("_id", "B-T"), "pubsubChannel", "lock-T", "messagingProtocol", "pubnub")).blockingGet();
        LunaLockJobsTest.knowCapability(server, "L1SERIAL");
        LunaLockJobsTest.knowCapability(server, "L3SERIAL");
        // Syncs both locks into the local database before the graph is rebuilt.
        DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
        Injector.foregroundComponent = null;
        Injector.initForeground();
        // The foreground graph is rebuilt after the sync, and the static bridge controller is
        // cleared so a new one is made. The process lifecycle is then moved to started; the
        // finally block stops it again.
        LunaBridgeController.instance = null;
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Makes front the lock found in reach.
        AugustBluetoothManagerTest.inReach(() -> front);
        // Puts the first lock's Bluetooth address and handshake key, at index 0, into the shared
        // PeripheralInfoCache.
        LockInfo info = new LockInfo(first);
        info.setBluetoothAddress("AA:BB:CC:DD:EE:01");
        info.setHandshakeKey(key, 0);
        PeripheralInfoCache.getInstance().putPeripheralInfo(info);
        try {
            Activity activity = Robolectric.buildActivity(RegisterDualLockActivity.class,
                    RegisterDualLockActivity.newIntent(RuntimeEnvironment.getApplication(), first)).setup().get();
            // Navigates straight to the try-out page with the first lock, T and the unlock action,
            // skipping the earlier registration pages.
            Navigation.findNavController(activity, R.id.dual_lock_register_navigation_host_fragment).navigate(R.id.dual_lock_try_out,
                    RegisterDualLockFragmentDirections.actionToDualLockTryOut(first, "T", "unlock").getArguments());
            // the lock is tapped once its state is known (the page's hint can be replaced by a later event before it shows)
            until(() -> activity.findViewById(R.id.dual_lock_try_out_button_lottie) != null);
            // Taps whenever the progress container is hidden and repeats until front reports
            // Unlocked, so a tap that comes too early is retried.
            until(() -> {
                if (!activity.findViewById(R.id.dual_lock_try_out_progress_container).isShown()) {
                    activity.findViewById(R.id.dual_lock_try_out_button_lottie).performClick();
                }
                return front.lockState == LockState.Unlocked;
            });
            // the server's rule unlocks the second lock, whose bridge says so
            until(() -> pubnub.publish("lock-T", "{\"status\":\"kAugLockState_Unlocked\"}") > 0
                    && activity.findViewById(R.id.try_out_success_container_layout).isShown());
            // The success message names the second lock by its LockName.
            assertEquals("Back door followed the first lock.", ((TextView) activity.findViewById(R.id.register_dual_lock_success_message)).getText().toString());
        } finally {
            ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            // Together with the lifecycle stop, these steps undo the global state set above
            // whatever the outcome: the data stream is disabled, the bridge controller is cleared
            // and the PubNub is closed.
            Injector.get().dataStreamBroker().disable();
            LunaBridgeController.instance = null;
            pubnub.close();
        }
    }
}
