/*
 * Boots the Robolectric application from its manifest and follows the launcher intent with
 * Start.launch. It checks where the app ends for a signed-out user and a signed-in user, and what
 * an empty keychain's add-device button opens. The signed-in tests run a StandInApiServer, point
 * Prefs at it and create the account through AugustAPIClient.login before setting the current
 * user. The Injector's static component fields are cleared before the class and after every test,
 * so each test's app builds its dependency graphs anew.
 */
package com.bradalia.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.firstRun.onboarding.AugustSetupOnboardingActivity;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.setup.reskin.AddDeviceActivityReskinned;
import com.bradalia.standin.StandInApiServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app starts from its manifest, and the launcher routes by who is signed in. */
@RunWith(RobolectricTestRunner.class)
public class LunaStartTest {

    /** The graphs are process-wide; each test's app builds its own, as a new process would. */
    @BeforeClass
    public static void newProcess() {
        // With both fields null, the next Injector access builds the graphs again rather than
        // reusing ones tied to an earlier test's application.
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    @After
    public void endProcess() {
        // OnboardingTest and SignInTest call this same method after their tests too.
        newProcess();
    }

    @Test
    public void startsAndSendsASignedOutUserToOnboarding() throws Exception {
        // Robolectric then throws if the app starts an activity its manifest does not declare.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        User.setCurrentUser(null); // no user left signed in by a test before this one
        assertTrue(RuntimeEnvironment.getApplication() instanceof Luna);
        // The background and foreground graphs and the Bluetooth manager are all reachable once
        // the app has started.
        assertNotNull(Injector.getBackground().deviceCapabilityDao());
        assertNotNull(Injector.get().dataStreamBroker());
        assertNotNull(AugustBluetoothManager.getInstance());

        // Start.launch builds each started activity in turn and returns the one that starts
        // nothing more.
        Activity shown = Start.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(AugustSetupOnboardingActivity.class, shown.getClass());
    }

    @Test
    public void syncsASignedInUserAndShowsTheKeychain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StandInApiServer server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        String userId = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(userId));

        Activity shown = Start.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(KeychainActivity.class, shown.getClass());
        server.stop();
    }

    /** The empty keychain's new-device button opens the add-device screen. */
    @Test
    public void anEmptyKeychainOpensAddDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StandInApiServer server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        User.setCurrentUser(new User(AugustAPIClient.login("email:bob@example.org", "secret").blockingGet().get("userId").getAsString()));

        KeychainActivity keychain = (KeychainActivity) Start.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // This new account has no devices, so the keychain shows its empty layout.
        assertEquals(View.VISIBLE, keychain.emptyKeychainLayout.getVisibility());
        keychain.findViewById(R.id.keychain_empty_new_device).performClick();
        ShadowLooper.idleMainLooper(); // ButterKnife's process-wide debounce takes clicks again
        // getNextStartedActivity takes the intent the click queued.
        assertEquals(AddDeviceActivityReskinned.class.getName(), shadowOf(keychain).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }
}
