package com.bradalia.luna.ui.setup;

import static com.bradalia.luna.ui.settings.LockFactoryResetActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.bridge.BridgeJobsTest;
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment;
import com.bradalia.luna.ui.setup.doorbell.MarsSetupActivity;
import com.bradalia.luna.utils.RxWifiManager;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInPubNub;
import com.bradalia.standin.StandInWifiDevice;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A bridge or doorbell in setup mode put on the home Wi-Fi by its setup screen, opened from its Intent, hosting the Wi-Fi step. */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisionTest {
    /**
     * Installed as the computation scheduler in setUp, so timers on that scheduler move only when
     * provision advances it; tearDown resets the plugins.
     */
    final TestScheduler clock = new TestScheduler();
    StandInApiServer server;
    StandInPubNub pubnub;
    StandInWifiDevice device;
    String houseID;
    /**
     * The next fake network id, starting at 10 and raised by one for each join; its last digit
     * also becomes the last digit of the fake BSSID.
     */
    int networks = 10;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        server = new StandInApiServer();
        pubnub = new StandInPubNub();
        RxPubnub.origin = pubnub.origin();
        Prefs.setApiRoot(server.url());
        device = new StandInWifiDevice("Home", "hunter2-secret", () -> server.bridgeJoined("B4", "2.2.1"));
        Prefs.setDeviceRoot(device.url());
        String me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        houseID = AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
        Map<String, Object> bridge = new HashMap<>();
        bridge.put("_id", "B4");
        bridge.put("serialNumber", "BSERIAL4");
        Map<String, Object> info = new HashMap<>();
        info.put("LockID", "L4");
        info.put("LockName", "Side door");
        info.put("SerialNumber", "L4SERIAL");
        info.put("type", 3);
        info.put("Bridge", bridge);
        info.put("pubsubChannel", "lock-L4");
        info.put("messagingProtocol", "pubnub");
        // The lock is added with bridge B4 attached; venusSetup later picks this lock as the one
        // whose bridge is set up.
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseID, info).blockingGet();
        User.setCurrentUser(new User(me));
        LunaLockJobsTest.knowCapability(server, "L4SERIAL");
        // Sync pulls the house and lock into the local database, where the bridge setup's lock
        // list finds the side door.
        DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
        // The foreground component is rebuilt after sign-in and sync, and the process lifecycle is
        // then moved to started, as if the app were in front; tearDown sends the matching stop.
        Injector.foregroundComponent = null;
        Injector.initForeground();
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);

        // The phone is on the home network; it sees it, a neighbour's and the bridge's access point.
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // The phone starts out joined to Home with network id 1.
        shadowOf(wifi).setConnectionInfo(joined("Home", "02:00:00:00:00:01", 1));
        // Neighbour has the strongest signal, yet provision expects Home at the top of the list
        // and preselected.
        List<ScanResult> seen = new ArrayList<>();
        seen.add(scanResult("Neighbour", "02:00:00:00:00:09", -40));
        seen.add(scanResult("Home", "02:00:00:00:00:01", -60));
        seen.add(scanResult("August Connect 4", "02:00:00:00:00:04", -50));
        seen.add(scanResult("August Doorbell Cam 4", "02:00:00:00:00:05", -55));
        shadowOf(wifi).setScanResults(seen);
    }

    @After
    public void tearDown() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Injector.get().dataStreamBroker().disable();
        // Removes the computation scheduler handler, so the virtual clock does not carry into
        // later tests.
        RxJavaPlugins.reset();
        pubnub.close();
        device.stop();
        server.stop();
    }

    static ScanResult scanResult(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // Every result advertises WPA2-PSK, and picking the home network leads to the password
        // prompt that provision fills in.
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        return result;
    }

    static WifiInfo joined(String ssid, String bssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        return info;
    }

    /** Picks the preselected home network in the Wi-Fi step the screen hosts in its frame, types its password and runs the setup to its end; the phone joins each network asked for. */
    TestObserver<Void> provision(FragmentActivity screen, int frame, String password) throws Exception {
        // the screen finds the device's access point, then hosts the step
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(frame) != null);
        AbstractWifiProvisionFragment fragment = (AbstractWifiProvisionFragment) screen.getSupportFragmentManager().findFragmentById(frame);
        // Subscribed before the password is entered, so the observer records the completion or
        // error of the whole setup.
        TestObserver<Void> setup = fragment.signal().test();
        waitFor(() -> fragment.adapter.getItemCount() > 0);
        // Home comes first and preselected even though Neighbour reports a stronger signal in
        // setUp.
        assertEquals(0, fragment.adapter.selectedPosition);
        assertEquals("Home", fragment.adapter.accessPoints.get(0).SSID);
        // With a network selected, the footer button opens the password dialog.
        fragment.footerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        long deadline = System.currentTimeMillis() + 60_000;
        // Loops until the setup completes or fails; the test fails after 60 s of real time.
        while (setup.completions() + setup.errorCount() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Every pending network request is answered. A copy of the callback list is walked, so
            // callbacks registered or removed during onAvailable do not disturb the loop. For the
            // first request, networks is 10: the phone appears joined to the requested SSID with
            // network id 10 and a BSSID ending in 0, and networks becomes 11.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                // Each registered callback must be an SsidNetworkCallback; any other type throws
                // here.
                String ssid = ((RxWifiManager.SsidNetworkCallback) callback).ssid;
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class))
                        .setConnectionInfo(joined(ssid, "02:00:00:00:00:0" + networks % 10, networks));
                callback.onAvailable(ShadowNetwork.newInstance(networks++));
            }
            // Each pass runs posted main-thread work, moves the virtual clock 200 ms so scheduled
            // waits and timeouts can fire, and sleeps 2 ms of real time.
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        // Drains main-thread work queued by the final signal, so the screen's result or error text
        // is set before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return setup;
    }

    /** The bridge setup opened from its Intent, with the side door picked as the lock whose bridge is set up. */
    VenusSetupActivity venusSetup() {
        VenusSetupActivity screen = Robolectric.buildActivity(VenusSetupActivity.class,
                VenusSetupActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The list is measured and laid out at 1080 by 1920 so that it creates its row views;
        // getChildAt(0) reads the first row only after that pass.
        RecyclerView locks = screen.findViewById(R.id.choose_device_list);
        locks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        locks.layout(0, 0, 1080, 1920);
        assertEquals("Side door", ((TextView) locks.getChildAt(0)).getText().toString());
        // Picking the side door row and then pressing the positive button starts the bridge setup
        // for that lock.
        locks.getChildAt(0).performClick();
        screen.findViewById(R.id.venus_button_positive).performClick();
        return screen;
    }

    static String shown(TextSwitcher text) {
        // A TextSwitcher holds two views, and only the current one carries the text on screen.
        return ((TextView) text.getCurrentView()).getText().toString();
    }

    @Test
    public void theBridgeJoinsTheHomeNetworkAndComesOnline() throws Exception {
        VenusSetupActivity screen = venusSetup();
        provision(screen, R.id.venus_setup_frame, "hunter2-secret").assertComplete();
        assertEquals("Home", device.toldSsid);
        assertTrue(device.online);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("L4", shadowOf(screen).getResultIntent().getStringExtra(VenusSetupActivity.EXTRA_DEVICE_ID));
    }

    /** The user backs out of the password prompt; the next press of the button asks again. */
    @Test
    public void aCancelledPasswordPromptIsAskedAgain() throws Exception {
        VenusSetupActivity screen = venusSetup();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.venus_setup_frame) != null);
        AbstractWifiProvisionFragment fragment = (AbstractWifiProvisionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.venus_setup_frame);
        waitFor(() -> fragment.adapter.getItemCount() > 0);
        fragment.footerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog cancelled = (MaterialDialog) ShadowDialog.getLatestDialog();
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        fragment.footerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog must be showing, not the cancelled one.
        assertTrue(ShadowDialog.getLatestDialog() != cancelled && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBridgeThatNeverComesOnlineShowsItsSetupError() throws Exception {
        VenusSetupActivity screen = venusSetup();
        // With a wrong password the device is still told the SSID but never joins, so the setup
        // fails with code 6 and the screen stays open on its error text.
        TestObserver<Void> setup = provision(screen, R.id.venus_setup_frame, "not-the-password");
        setup.assertError(e -> e instanceof VenusSetupActivity.VenusSetupError && ((VenusSetupActivity.VenusSetupError) e).code == 6);
        assertEquals("Home", device.toldSsid);
        assertFalse(device.online);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.bridge_never_came_online), shown(screen.mainContentSwitcher));
    }

    @Test
    public void theDoorbellJoinsTheHomeNetworkAndComesOnline() throws Exception {
        BridgeJobsTest.addDoorbell(houseID, "D4", "D4SERIAL");
        device.stop();
        device = new StandInWifiDevice("Home", "hunter2-secret", () -> server.doorbellJoined("D4SERIAL", "3.1.0"));
        Prefs.setDeviceRoot(device.url());
        MarsSetupActivity screen = Robolectric.buildActivity(MarsSetupActivity.class,
                MarsSetupActivity.createIntent(RuntimeEnvironment.getApplication(), "D4")).setup().get();
        provision(screen, R.id.mars_setup_frame, "hunter2-secret").assertComplete();
        assertEquals("Home", device.toldSsid);
        // The firmware reported on joining reaches the local doorbell record.
        assertEquals("3.1.0", Doorbell.getFromDB("D4").getFirmwareVersion());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("D4", shadowOf(screen).getResultIntent().getStringExtra(MarsSetupActivity.EXTRA_DEVICE_ID));
    }

    @Test
    public void aDoorbellThatNeverComesOnlineShowsItsSetupError() throws Exception {
        BridgeJobsTest.addDoorbell(houseID, "D4", "D4SERIAL");
        MarsSetupActivity screen = Robolectric.buildActivity(MarsSetupActivity.class,
                MarsSetupActivity.createIntent(RuntimeEnvironment.getApplication(), "D4")).setup().get();
        TestObserver<Void> setup = provision(screen, R.id.mars_setup_frame, "not-the-password");
        setup.assertError(e -> e instanceof MarsSetupActivity.DoorbellSetupError && ((MarsSetupActivity.DoorbellSetupError) e).code == 5);
        assertEquals("Home", device.toldSsid);
        assertFalse(pubnub.published("doorbell-D4").isEmpty()); // the doorbell was pinged to wake it
        assertFalse(screen.isFinishing());
        // The doorbell screen shows the same never-came-online text as the bridge screen, in its
        // own text switcher.
        assertEquals(screen.getString(R.string.bridge_never_came_online), shown(screen.textSwitcher));
    }
}
