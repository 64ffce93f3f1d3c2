/*
 * Exercises sign-in through the real screens against a StandInApiServer: phone and password on
 * LoginActivity, then the code the server reports having sent to the normalized number. Other
 * tests cover the forgotten-password path, a wrong code, and the launcher shortcuts that signing
 * in creates for a house's lock and doorbell. Accounts are made on the server first with
 * AugustAPIClient.login and then logged out, so the app starts signed out with the account in
 * place. next, also used by OnboardingTest, is how each step waits for the screen a click leads
 * to.
 */
package com.bradalia.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.videostream.DoorbellStreamController.StreamType;
import com.bradalia.luna.ui.firstRun.CredentialValidateActivity;
import com.bradalia.luna.ui.firstRun.LoginActivity;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.ForgotPasswordActivity;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.standin.StandInApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Sign in with a phone number and password, then the code the server sent; or, the password forgotten, with the code alone. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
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
        // Clears the Injector graphs as LunaStartTest does.
        LunaStartTest.newProcess();
    }

    /** Waits for the activity to start another one (or to finish) and returns what it started. */
    static Intent next(Activity activity) throws InterruptedException {
        // Stops early once an intent is queued or the activity is finishing; otherwise waits up to
        // 50 × 100 ms.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Pops the queued intent, or returns null when the activity only finished or started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    Activity signIn() throws Exception {
        return signIn(false);
    }

    /** Signs in from the onboarding welcome screen (switching to e-mail while it runs) and returns the code screen it leads to. */
    Activity signIn(boolean switchToEmail) throws Exception {
        Activity welcome = Start.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        welcome.findViewById(R.id.welcome_sign_in).performClick();
        // The sign-in button's intent is used to build LoginActivity.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(welcome)).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_container_phone_entry)).setText("(555) 010-0200");
        ((TextView) login.findViewById(R.id.login_password_field)).setText("secret");
        // The phone typed as "(555) 010-0200" is the number the server later reports a code for,
        // as "+15550100200".
        login.findViewById(R.id.login_submit_button_container).performClick();
        if (switchToEmail) {
            // Clicked after submit, while the sign-in request may still be running.
            login.findViewById(R.id.login_switch_credential).performClick();
        }
        // The login screen's next intent opens the code screen, built and returned here.
        return Robolectric.buildActivity(CredentialValidateActivity.class, next(login)).setup().get();
    }

    @Test
    public void theRightCodeSignsInAndOpensTheKeychain() throws Exception {
        Activity validate = signIn();
        ((TextView) validate.findViewById(R.id.credential_validate_textfield)).setText(server.codeSentTo("+15550100200"));
        validate.findViewById(R.id.credential_validate_submit_button_container).performClick();

        assertEquals(KeychainActivity.class.getName(), next(validate).getComponent().getClassName());
        // The app's current user is the one the server reports as signed in.
        assertEquals(AugustAPIClient.getCurrentUser().blockingGet().getUserID(), User.currentUser().getUserID());
        assertEquals("+15550100200", User.currentUser().getPhoneNumber());
    }

    @Test
    public void switchingToEMailWhileSigningInStillValidatesThePhone() throws Exception {
        Activity validate = signIn(true);
        ((TextView) validate.findViewById(R.id.credential_validate_textfield)).setText(server.codeSentTo("+15550100200"));
        validate.findViewById(R.id.credential_validate_submit_button_container).performClick();

        // Even after the switch to e-mail, the account keeps the phone number it signed in with.
        assertEquals(KeychainActivity.class.getName(), next(validate).getComponent().getClassName());
        assertEquals("+15550100200", User.currentUser().getPhoneNumber());
    }

    @Test
    public void aForgottenPasswordIsPassedOverWithTheCodeSentToThePhone() throws Exception {
        // Creates the account on the server; the logout below leaves the app signed out with the
        // account in place.
        String userId = AugustAPIClient.login("phone:+15550100200", "secret").blockingGet().get("userId").getAsString();
        new User(userId).logout();
        Activity welcome = Start.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        welcome.findViewById(R.id.welcome_sign_in).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(welcome)).setup().get();
        login.findViewById(R.id.login_forgot_pass_container).performClick();
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next(login)).setup().get();
        ((TextView) forgot.findViewById(R.id.signup_flow_phone_container_phone_entry)).setText("(555) 010-0200");
        forgot.findViewById(R.id.signup_flow_phone_collection_continue).performClick();
        // The code field appears only once the phone step's request returns, so wait for it.
        for (int i = 0; i < 50 && forgot.findViewById(R.id.signup_flow_enter_email_code_field) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ((TextView) forgot.findViewById(R.id.signup_flow_enter_email_code_field)).setText(server.codeSentTo("+15550100200"));
        forgot.findViewById(R.id.signup_flow_validate_email_code_continue_button).performClick();

        assertEquals(KeychainActivity.class.getName(), next(forgot).getComponent().getClassName());
        // Signing in with the code alone reaches the same account the login created.
        assertEquals(userId, User.currentUser().getUserID());
    }

    /** Signed in, the launcher holds shortcuts to the house's lock and to its doorbell's live video. */
    @Test
    public void theSignInSyncGivesTheLauncherShortcutsToTheLockAndTheDoorbellsLiveVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        String userId = AugustAPIClient.login("phone:+15550100200", "secret").blockingGet().get("userId").getAsString();
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        // A house with one lock and one doorbell, whose names are later expected as shortcut
        // labels.
        String houseID = api.createHouse(Collections.<String, Object>singletonMap("name", "Home")).blockingGet().HouseID;
        Map<String, Object> device = new HashMap<>();
        device.put("LockID", "L1");
        device.put("LockName", "Front door");
        device.put("SerialNumber", "L1SERIAL");
        api.addLockToHouse(houseID, device).blockingGet();
        // The map is reused for the doorbell, which uses its own key names.
        device.clear();
        device.put("doorbellID", "D1");
        device.put("serialNumber", "D1SERIAL");
        device.put("name", "Porch");
        api.addDoorbellToHouse(houseID, device).blockingGet();
        new User(userId).logout();
        Activity validate = signIn();
        ((TextView) validate.findViewById(R.id.credential_validate_textfield)).setText(server.codeSentTo("+15550100200"));
        validate.findViewById(R.id.credential_validate_submit_button_container).performClick();
        assertEquals(KeychainActivity.class.getName(), next(validate).getComponent().getClassName());

        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        // Keyed by short label so each shortcut can be looked up by device name.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(shortcut.getShortLabel().toString(), shortcut);
        }
        // Exactly two shortcuts exist: one for the lock and one for the doorbell.
        assertEquals(new HashSet<>(Arrays.asList("Front door", "Porch")), shortcuts.keySet());
        Intent[] porch = shortcuts.get("Porch").getIntents();
        porch[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // started as the launcher starts a shortcut: each screen must be declared
        // With checkActivities on, every intent in the stack must name a declared activity.
        app.startActivities(porch);
        // The last intent opens the stream screen for doorbell D1 in live mode.
        DoorbellStreamActivity live = Robolectric.buildActivity(DoorbellStreamActivity.class, porch[porch.length - 1]).setup().get();
        assertEquals("D1", live.doorbell.getID());
        assertEquals(StreamType.LIVE_STREAM, live.streamType);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Activity validate = signIn();
        // Picks a six-digit code that differs from the one the server sent.
        String wrong = server.codeSentTo("+15550100200").equals("123456") ? "654321" : "123456";
        ((TextView) validate.findViewById(R.id.credential_validate_textfield)).setText(wrong);
        validate.findViewById(R.id.credential_validate_submit_button_container).performClick();

        // Nothing is started and the screen stays open, so next returns null.
        assertNull(next(validate));
        // The refused code leaves no user signed in.
        assertNull(User.currentUser());
    }
}
