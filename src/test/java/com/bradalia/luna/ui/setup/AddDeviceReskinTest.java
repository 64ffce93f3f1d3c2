package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bradalia.luna.Injector;
import com.bradalia.luna.Start;
import com.bradalia.luna.cameras.onboarding.CameraOnboardActivity;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.orchestra.ComposeUi;
import com.bradalia.luna.ui.setup.deviceRegisterd.DeviceAlreadyRegisteredActivity;
import com.bradalia.luna.ui.setup.issNewDeviceSetup.deviceFound.DeviceFoundActivity;
import com.bradalia.luna.ui.setup.reskin.AddDeviceActivityReskinned;
import com.bradalia.luna.ui.setup.reskin.BarcodeScannerActivity;
import com.bradalia.luna.ui.setup.reskin.ManualSerialNumberEntryActivity;
import com.bradalia.standin.StandInApiServer;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** A serial typed on the reskinned entry screen, checked against the API stand-in, routed by device type. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceReskinTest {
    /**
     * Created afresh in setUp and stopped in tearDown; its url becomes the API root, so the API
     * calls in these tests go to it.
     */
    StandInApiServer server;

    /**
     * Signs in with the given identifier, makes that user current and returns the id of a newly
     * created house; the server call blocks, so the house exists before addLock uses the id.
     */
    public static String houseOf(String identifier) {
        String user = AugustAPIClient.login(identifier, "secret").blockingGet().get("userId").getAsString();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        User.setCurrentUser(new User(user));
        return AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
    }

    /**
     * Adds a lock with the given serial to the house and blocks until the server answers, so the
     * lock is registered before any test types its serial.
     */
    static void addLock(String houseId, String serialNumber) {
        Map<String, Object> lock = new HashMap<>();
        lock.put("LockName", "Front door");
        lock.put("SerialNumber", serialNumber);
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseId, lock).blockingGet();
    }

    @Before
    public void setUp() throws Exception {
        // Makes Robolectric throw when an activity is started that the manifest does not declare,
        // so a route to an undeclared screen fails the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        for (String[] made : new String[][] {{"HUB-7A", "alarm_hub"}, {"KF-12", "alarm_hub"}, {"L1AB23CD45", "lock"},
                {"L1OWN0001", "lock"}, {"L1OTHER01", "lock"}}) {
            server.makeDevice(made[0], made[1]);
        }
        // The second house's account signs in last and stays the current user, so L1OWN0001 is the
        // user's own lock and L1OTHER01 belongs to another account.
        addLock(houseOf("email:bob@example.org"), "L1OTHER01");
        addLock(houseOf("email:ann@example.org"), "L1OWN0001");
        // Cleared before initForeground, after the API root and sign-ins are in place, so the
        // foreground component is set up for this test's server and user.
        Injector.foregroundComponent = null;
        Injector.initForeground();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The entry screen as the scanner opens it, with the serial typed and sent to be checked. */
    static ManualSerialNumberEntryActivity typed(Intent entryIntent, String serialNumber) throws Exception {
        // setup() takes the entry activity through create, start and resume, so its UI exists
        // before the serial is typed; the check that the Continue click starts may still be
        // running when this returns.
        ManualSerialNumberEntryActivity entry = Robolectric.buildActivity(ManualSerialNumberEntryActivity.class, entryIntent).setup().get();
        ComposeUi.type(entry, serialNumber);
        ComposeUi.click(entry, "Continue");
        return entry;
    }

    /** Add device → scanner → typed entry; the entry's result handed back up; returns the add-device screen after it resumes. */
    static AddDeviceActivityReskinned added(String serialNumber) throws Exception {
        ActivityController<AddDeviceActivityReskinned> controller = Robolectric.buildActivity(AddDeviceActivityReskinned.class).setup();
        AddDeviceActivityReskinned add = controller.get();
        // The add screen opens the scanner for a result as soon as it is set up; the scanner is
        // built from that same intent so the later receiveResult matches the request.
        Intent scannerIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scannerIntent.getComponent().getClassName());
        // Paused while the scanner is in front and resumed below after both results are delivered,
        // as the system would do when the scanner closes.
        controller.pause();
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scannerIntent).setup().get();
        ComposeUi.click(scanner, "Enter the serial number");
        Intent entryIntent = shadowOf(scanner).getNextStartedActivityForResult().intent;
        ManualSerialNumberEntryActivity entry = typed(entryIntent, serialNumber);
        // The serial check finishes asynchronously; up to 100 settle passes give the entry screen
        // time to finish with its result.
        for (int i = 0; i < 100 && !entry.isFinishing(); i++) {
            ComposeUi.settle();
        }
        // The entry's result goes to the scanner, which must finish in turn; the scanner's own
        // result is then delivered to the add screen under the scanner intent.
        shadowOf(scanner).receiveResult(entryIntent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertTrue(scanner.isFinishing());
        shadowOf(add).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The add screen reacts once resumed; callers then read the activity it started or the
        // result it set.
        controller.resume();
        return add;
    }

    @Test
    public void aTypedSerialIsCheckedAndRoutedByDeviceType() throws Exception {
        // A hub serial opens hub setup with the serial as an extra.
        Intent hub = shadowOf(added("HUB-7A")).getNextStartedActivity();
        assertEquals(NewHubSetupActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("HUB-7A", hub.getStringExtra(NewHubSetupActivity.EXTRA_SERIAL_NUMBER));

        // KF-12 has the same alarm_hub type as HUB-7A, yet the add screen finishes with RESULT_OK
        // and returns the serial under SERIAL_NUMBER_KEY instead of opening hub setup.
        AddDeviceActivityReskinned keyFob = added("KF-12");
        assertTrue(keyFob.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keyFob).getResultCode());
        assertEquals("KF-12", shadowOf(keyFob).getResultIntent().getStringExtra("SERIAL_NUMBER_KEY"));

        // A lock serial opens the device-found screen carrying the serial.
        Intent lock = shadowOf(added("L1AB23CD45")).getNextStartedActivity();
        assertEquals(DeviceFoundActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("L1AB23CD45", lock.getStringExtra(DeviceFoundActivity.EXTRA_SERIAL_NUMBER));
    }

    /** The features the app fetches as it starts turn camera onboarding on, which an Eagle camera's serial then opens. */
    @Test
    public void anEagleCamerasSerialOpensCameraOnboardingWhenTheServerEnablesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server.makeDevice("D4EAG0001", "doorbell");
        // The flag is set on the server before Start.launch, so it is already there when the app
        // fetches its features during startup.
        server.appFeatures(JsonParser.parseString("{eagleEnabled:true}").getAsJsonObject());
        Start.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));

        Intent camera = shadowOf(added("D4EAG0001")).getNextStartedActivity();
        assertEquals(CameraOnboardActivity.class.getName(), camera.getComponent().getClassName());
    }

    @Test
    public void aSerialNotMadeOrAlreadyRegisteredIsRefusedWithItsErrorScreen() throws Exception {
        // This one intent builds three separate entry activities, one for each refused serial.
        Intent entryIntent = ManualSerialNumberEntryActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), true);
        // An unknown serial shows its message and leaves the entry screen open.
        ManualSerialNumberEntryActivity unknown = typed(entryIntent, "L9NOTMADE");
        assertNotNull(ComposeUi.find(unknown, "not recognized"));
        assertFalse(unknown.isFinishing());

        assertNotNull(ComposeUi.find(typed(entryIntent, "L1OTHER01"), "belongs to another account"));

        // The user's own lock first shows a notice; a second Continue, pressed after the fade-out,
        // opens the already-registered screen with the serial.
        ManualSerialNumberEntryActivity own = typed(entryIntent, "L1OWN0001");
        assertNotNull(ComposeUi.find(own, "already in your account"));
        for (int i = 0; i < 20; i++) {
            ComposeUi.settle(); // the entry screen fades out
        }
        // This second press is what leaves the entry screen; the first press only showed the
        // notice.
        ComposeUi.click(own, "Continue");
        Intent registered = shadowOf(own).getNextStartedActivity();
        assertEquals(DeviceAlreadyRegisteredActivity.class.getName(), registered.getComponent().getClassName());
        assertEquals("L1OWN0001", registered.getStringExtra(DeviceAlreadyRegisteredActivity.EXTRA_SERIAL_NUMBER));
    }
}
