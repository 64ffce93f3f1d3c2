package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.Injector;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.BridgeData;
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

/** J40: a bridge or doorbell in setup mode put on the home Wi-Fi by the provisioning fragment. */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisionTest {
    final TestScheduler clock = new TestScheduler();
    StandInApiServer server;
    StandInPubNub pubnub;
    StandInWifiDevice device;
    Lock lock;
    String houseID;
    int networks = 10;

    @Before
    public void setUp() throws Exception {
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
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseID, info).blockingGet();
        User.setCurrentUser(new User(me));
        LunaLockJobsTest.knowCapability(server, "L4SERIAL");
        DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
        lock = Lock.getFromDB("L4");
        // the bridge as the setup screen stores it before its Wi-Fi step
        BridgeData row = new BridgeData();
        row.bridgeID = "B4";
        row.save();
        Injector.foregroundComponent = null;
        Injector.initForeground();
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);

        // The phone is on the home network; it sees it, a neighbour's and the bridge's access point.
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wifi).setConnectionInfo(joined("Home", "02:00:00:00:00:01", 1));
        List<ScanResult> seen = new ArrayList<>();
        seen.add(scanResult("Neighbour", "02:00:00:00:00:09", -40));
        seen.add(scanResult("Home", "02:00:00:00:00:01", -60));
        seen.add(scanResult("August Connect 4", "02:00:00:00:00:04", -50));
        shadowOf(wifi).setScanResults(seen);
    }

    @After
    public void tearDown() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Injector.get().dataStreamBroker().disable();
        RxJavaPlugins.reset();
        pubnub.close();
        device.stop();
        server.stop();
    }

    static ScanResult scanResult(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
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

    /** Picks the preselected home network, types its password and runs the setup to its end; the phone joins each network asked for. */
    TestObserver<Void> provision(AugDevice target, String password) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AbstractWifiProvisionFragment fragment = AbstractWifiProvisionFragment.getInstance(target,
                "August Connect 4", "02:00:00:00:00:04", target == lock.getBridge() ? lock : null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestObserver<Void> setup = fragment.signal().test();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.adapter.selectedPosition);
        assertEquals("Home", fragment.adapter.accessPoints.get(0).SSID);
        fragment.footerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        long deadline = System.currentTimeMillis() + 60_000;
        while (setup.completions() + setup.errorCount() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                String ssid = ((RxWifiManager.SsidNetworkCallback) callback).ssid;
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class))
                        .setConnectionInfo(joined(ssid, "02:00:00:00:00:0" + networks % 10, networks));
                callback.onAvailable(ShadowNetwork.newInstance(networks++));
            }
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        return setup;
    }

    @Test
    public void theBridgeJoinsTheHomeNetworkAndComesOnline() throws Exception {
        TestObserver<Void> setup = provision(lock.getBridge(), "hunter2-secret");
        setup.assertComplete();
        assertEquals("Home", device.toldSsid);
        assertTrue(device.online);
    }

    @Test
    public void aBridgeThatNeverComesOnlineEndsInItsSetupError() throws Exception {
        TestObserver<Void> setup = provision(lock.getBridge(), "not-the-password");
        setup.assertError(e -> e instanceof VenusSetupActivity.VenusSetupError && ((VenusSetupActivity.VenusSetupError) e).code == 6);
        assertEquals("Home", device.toldSsid);
        assertFalse(device.online);
    }

    @Test
    public void theDoorbellJoinsTheHomeNetworkAndComesOnline() throws Exception {
        BridgeJobsTest.addDoorbell(houseID, "D4", "D4SERIAL").writeToDBAsync();
        device.stop();
        device = new StandInWifiDevice("Home", "hunter2-secret", () -> server.doorbellJoined("D4SERIAL", "3.1.0"));
        Prefs.setDeviceRoot(device.url());
        TestObserver<Void> setup = provision(Doorbell.getFromDB("D4"), "hunter2-secret");
        setup.assertComplete();
        assertEquals("Home", device.toldSsid);
        assertEquals("3.1.0", Doorbell.getFromDB("D4").getFirmwareVersion());
    }

    @Test
    public void aDoorbellThatNeverComesOnlineEndsInItsSetupError() throws Exception {
        BridgeJobsTest.addDoorbell(houseID, "D4", "D4SERIAL").writeToDBAsync();
        TestObserver<Void> setup = provision(Doorbell.getFromDB("D4"), "not-the-password");
        setup.assertError(e -> e instanceof MarsSetupActivity.DoorbellSetupError && ((MarsSetupActivity.DoorbellSetupError) e).code == 5);
        assertEquals("Home", device.toldSsid);
        assertFalse(pubnub.published("doorbell-D4").isEmpty()); // the doorbell was pinged to wake it
    }
}
