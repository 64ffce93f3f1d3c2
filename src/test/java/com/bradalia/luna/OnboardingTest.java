/*
 * Drives the signed-out onboarding flow against a StandInApiServer. It covers the welcome screen's
 * buttons, the device picker filled from the devices the server offers, and the intents that lead
 * into setup. Each test gets a fresh server and no signed-in user; afterwards the server stops and
 * the Injector graphs are cleared. Screens load asynchronously, so shownList and SignInTest.next
 * poll the main looper for up to about five seconds before a step is checked.
 */
package com.bradalia.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.capability.CapabilitiesInput;
import com.bradalia.luna.ui.firstRun.LoginActivity;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardWelcomeFragment;
import com.bradalia.luna.ui.setup.SetupActivity;
import com.bradalia.luna.ui.setup.issNewDeviceSetup.ISSNewDeviceSetupActivity;
import com.bradalia.standin.StandInApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** From the welcome screen to the device picked for setup, and the invitation into setup. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Set up fresh in start and stopped in stop, around every test.
     */
    StandInApiServer server;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        User.setCurrentUser(null);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
    }

    @After
    public void stop() {
        server.stop();
        LunaStartTest.newProcess();
    }

    /**
     * Builds one lock entry as the device list carries it; a group is made from one by removing
     * universalDeviceID and adding a devices array.
     */
    static JsonObject device(String name, String universalDeviceId) {
        JsonObject device = new JsonObject();
        device.addProperty("type", "lock");
        device.addProperty("displayName", name);
        device.addProperty("backgroundImage", "");
        device.addProperty("deviceImage", "");
        device.addProperty("projectName", name);
        device.addProperty("universalDeviceID", universalDeviceId);
        return device;
    }

    /** Opens the app signed out and takes the welcome screen's button (its handler: ButterKnife's debounce is process-wide). */
    Activity welcome(int button) throws Exception {
        // Signed out, the launcher lands on the onboarding activity, and the nav host's primary
        // fragment is the welcome screen.
        FragmentActivity onboarding = (FragmentActivity) Start.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ((OnboardWelcomeFragment) onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment()).onOnboardButtonClick(onboarding.findViewById(button));
        // Runs the work the handler posted before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return onboarding;
    }

    /** Waits until the screen's device list shows rows, and returns it. */
    static RecyclerView shownList(Activity activity) throws InterruptedException {
        // 50 rounds of 100 ms give the list about five seconds to load.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            RecyclerView list = activity.findViewById(R.id.device_picker_recycler_view);
            // A list that is still loading may exist yet be hidden or have no rows.
            if (list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0) {
                return list;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no device list shown");
    }

    @Test
    public void aLockPickedFromItsGroupGoesOnToItsSetup() throws Exception {
        JsonObject group = device("Smart locks", null);
        // A group carries no universalDeviceID key at all, only its devices array.
        group.remove("universalDeviceID");
        JsonArray locks = new JsonArray();
        locks.add(device("Europa", "europa"));
        locks.add(device("Unity", "unity-keypad"));
        group.add("devices", locks);
        server.offerDevice(group);
        Activity onboarding = welcome(R.id.welcome_device_setup);
        // The first row is the group; clicking it shows its two locks.
        shownList(onboarding).getChildAt(0).performClick();
        RecyclerView generations = shownList(onboarding);
        assertEquals(2, generations.getAdapter().getItemCount());
        // Row 1 is the second lock, "unity-keypad".
        generations.getChildAt(1).performClick();

        Intent setup = SignInTest.next(onboarding);
        assertEquals(ISSNewDeviceSetupActivity.class.getName(), setup.getComponent().getClassName());
        // The test expects device code 230 to be passed on for this lock.
        assertEquals(230, setup.getIntExtra(ISSNewDeviceSetupActivity.EXTRA_DEVICE_CODE, 0));
        CapabilitiesInput input = setup.getParcelableExtra(ISSNewDeviceSetupActivity.EXTRA_CAPABILITIES_INPUT);
        assertEquals("unity-keypad", input.getUniversalDeviceID());
    }

    @Test
    public void aDeviceListedOnItsOwnGoesOnToItsSetup() throws Exception {
        server.offerDevice(device("Europa", "europa"));
        Activity onboarding = welcome(R.id.welcome_device_setup);
        shownList(onboarding).getChildAt(0).performClick();

        Intent setup = SignInTest.next(onboarding);
        assertEquals(ISSNewDeviceSetupActivity.class.getName(), setup.getComponent().getClassName());
        CapabilitiesInput input = setup.getParcelableExtra(ISSNewDeviceSetupActivity.EXTRA_CAPABILITIES_INPUT);
        assertEquals("europa", input.getUniversalDeviceID());
    }

    @Test
    public void aListThatFailsToLoadOffersARetry() throws Exception {
        // With the server stopped before the picker opens, its device list request fails.
        server.stop();
        Activity onboarding = welcome(R.id.welcome_device_setup);
        View retry = onboarding.findViewById(R.id.device_picker_try_again);
        // Polls for up to about five seconds until the retry view shows.
        for (int i = 0; i < 50 && retry.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Once the failure shows, the progress bar is no longer visible.
        assertTrue(onboarding.findViewById(R.id.device_picker_progressbar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void anInvitedNewUserSignsInFirst() throws Exception {
        Activity onboarding = welcome(R.id.welcome_invited);
        // The first choice is taken for an invited new user.
        onboarding.findViewById(R.id.onboarding_chooser_1).performClick();

        Intent setup = SignInTest.next(onboarding);
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        Activity setupActivity = Robolectric.buildActivity(SetupActivity.class, setup).setup().get();
        // No user is signed in, so setup sends the user to sign in first.
        assertEquals(LoginActivity.class.getName(), SignInTest.next(setupActivity).getComponent().getClassName());
    }
}
