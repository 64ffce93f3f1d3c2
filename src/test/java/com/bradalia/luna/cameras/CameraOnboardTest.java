package com.bradalia.luna.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.lifecycle.ViewModelProvider;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.cameras.onboarding.CameraOnboardActivity;
import com.bradalia.luna.cameras.onboarding.CameraOnboardViewModel;
import com.bradalia.luna.cameras.onboarding.CameraWifiProvisioningError;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.SetupResourcesResponse;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.orchestra.ComposeUi;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInWifiDevice;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** A camera onboarded from CameraOnboardActivity's Intent against the device and API stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CameraOnboardTest {
    static final String SERIAL = "C3EAG0123";
    StandInApiServer server;
    StandInWifiDevice camera;
    String houseID;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        // The camera takes the home network name and password given here; when its callback runs,
        // it tells the server that the camera with this serial joined.
        camera = new StandInWifiDevice("Home", "hunter2-secret", () -> server.cameraJoined(SERIAL)).camera(SERIAL);
        // Device requests from the onboarding flow go to the camera's url instead of a real device
        // address.
        Prefs.setDeviceRoot(camera.url());
        String me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        houseID = AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
        User.setCurrentUser(new User(me));
        // Set after the current user is, so initForeground builds a new graph against this test's
        // server and user.
        Injector.foregroundComponent = null;
        Injector.initForeground();
    }

    @After
    public void tearDown() {
        // A Compose frame left pending (the last state change) would stall Compose's frame dispatcher for later tests.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Undoes the TestScheduler handler the timeout test installs, so later tests get the real
        // computation scheduler again.
        RxJavaPlugins.reset();
        camera.stop();
        server.stop();
    }

    /** The screen from its Intent, with what its form hands to the view model, set going. */
    CameraOnboardActivity onboard(boolean cameraNetworkPicked, String homePassword) {
        Intent intent = CameraOnboardActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), SERIAL,
                new SetupResourcesResponse("doorbell", null));
        CameraOnboardActivity activity = Robolectric.buildActivity(CameraOnboardActivity.class, intent).setup().get();
        // ViewModelProvider on the activity returns the instance the screen already holds, so
        // later calls to model() see this run's state.
        CameraOnboardViewModel model = model(activity);
        model.setHouse("Home", houseID);
        model.setCameraName("Porch");
        // Without a chosen camera network the view model has no device data to send, which the
        // last test relies on.
        if (cameraNetworkPicked) {
            model.setWifiNetwork("Eagle-0123", "02:00:00:00:00:23");
        }
        model.setupCamera("Home", homePassword);
        return activity;
    }

    static CameraOnboardViewModel model(CameraOnboardActivity activity) {
        return new ViewModelProvider(activity).get(CameraOnboardViewModel.class);
    }

    @Test
    public void cameraJoinsHomeWifiIsAddedAndOpensTheKeychain() throws Exception {
        CameraOnboardActivity activity = onboard(true, "hunter2-secret");
        CameraOnboardViewModel model = model(activity);
        Intent next = null;
        // Up to 200 rounds of 100 ms of real and looper time, about 20 s, waiting for the screen
        // to start its next activity.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(CameraOnboardViewModel.SetupState.Success.INSTANCE, model.getSetupState().getValue());
        assertEquals(KeychainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", camera.toldSsid);
        Doorbell stored = null;
        // Keeps the last stored doorbell whose serial matches; stored stays null if none does.
        for (Doorbell doorbell : Doorbell.getAll()) {
            stored = SERIAL.equals(doorbell.getSerial()) ? doorbell : stored;
        }
        assertEquals("Porch", stored.getName());
        JsonObject added = server.doorbell(stored.getID());
        assertEquals(houseID, added.get("HouseID").getAsString());
        // A signature on the server's record shows the doorbell was added through the full flow,
        // not just stored locally.
        assertNotNull(added.get("signature"));
    }

    @Test
    public void aCameraThatNeverComesOnlineGivesItsSetupError() throws Exception {
        // Routing the computation scheduler to a TestScheduler lets the test move time by hand:
        // each pass adds 2 s, so the five-minute wait ends after 150 passes, well inside 2000.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // A wrong home password keeps the camera from joining, so the server never hears it came
        // online and setup times out.
        CameraOnboardViewModel model = model(onboard(true, "not-the-password"));
        for (int i = 0; i < 2000 && !(model.getSetupState().getValue() instanceof CameraOnboardViewModel.SetupState.Failure); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
        }
        Throwable error = ((CameraOnboardViewModel.SetupState.Failure) model.getSetupState().getValue()).getError();
        assertTrue(error instanceof CameraWifiProvisioningError);
        assertEquals("Camera refused to come online after 5 minutes", error.getMessage());
        // The network name is sent to the camera before the wait, so it is recorded even though
        // setup fails.
        assertEquals("Home", camera.toldSsid);
    }

    @Test
    public void cancellingASetupWhoseCameraWasNotStoredTakesTheCameraOffTheHouse() throws Exception {
        // Failing the next doorbell fetch makes the local store step fail after the server has
        // added the camera, hence one doorbell on the server.
        server.failNext("GET doorbells");
        CameraOnboardActivity activity = onboard(true, "hunter2-secret");
        CameraOnboardViewModel model = model(activity);
        for (int i = 0; i < 100 && !(model.getSetupState().getValue() instanceof CameraOnboardViewModel.SetupState.Failure); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Throwable error = ((CameraOnboardViewModel.SetupState.Failure) model.getSetupState().getValue()).getError();
        assertEquals("Error adding camera to local DB", error.getMessage());
        assertEquals(1, AugustAPIRestAdapter.getAugustAPI().getUserDoorbells().blockingGet().size());

        // Cancelling from this failure removes the camera from the server and finishes the screen,
        // as the asserts below check.
        ComposeUi.click(activity, activity.getString(R.string.camera_onboard_cancel));
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        assertTrue(AugustAPIRestAdapter.getAugustAPI().getUserDoorbells().blockingGet().isEmpty());
    }

    @Test
    public void setupWithNoCameraNetworkPickedEndsInItsError() throws Exception {
        CameraOnboardViewModel model = model(onboard(false, "hunter2-secret"));
        for (int i = 0; i < 50 && !(model.getSetupState().getValue() instanceof CameraOnboardViewModel.SetupState.Failure); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Throwable error = ((CameraOnboardViewModel.SetupState.Failure) model.getSetupState().getValue()).getError();
        // The failure comes before any network is sent to the camera.
        assertTrue(error.getMessage().startsWith("Invalid device data"));
        assertEquals("", camera.toldSsid); // told no network
    }
}
