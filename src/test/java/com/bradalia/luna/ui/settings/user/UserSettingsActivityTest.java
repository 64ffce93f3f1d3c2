/*
 * Tests UserSettingsActivity under Robolectric against StandInApiServer. signIn logs in and sets
 * the current user before each test; stop clears it and calls LunaStartTest.newProcess afterwards.
 * open builds the screen and waits until the activity replaces its user object, the sign that the
 * sync run on opening has finished. Edits go through MaterialDialogs: answer types into a field of
 * the latest dialog and presses its positive button, and next waits for a different dialog to
 * appear. Results are checked on the screen's views, through the current user fetched from the
 * API, in the local database, and through the codes the server records per destination.
 */
package com.bradalia.luna.ui.settings.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.LunaStartTest;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.firstRun.onboarding.AugustSetupOnboardingActivity;
import com.bradalia.standin.StandInApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The account screen changes the name, the e-mail with its code and the photo, and signs out. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {
    StandInApiServer server;

    @Before
    public void signIn() throws Exception {
        // Has Robolectric check that every started activity is declared in the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        // Points the HTTP client at this test's server before logging in.
        Prefs.setApiRoot(server.url());
        User.setCurrentUser(new User(AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString()));
    }

    @After
    public void stop() {
        server.stop();
        User.setCurrentUser(null);
        LunaStartTest.newProcess();
    }

    /**
     * Polls at most 50 times at 100 ms (about 5 s), idling the main looper each round. It returns
     * without failing, so callers assert what they need after it.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The latest dialog Robolectric has recorded, cast directly; if it is not a MaterialDialog, a
     * ClassCastException results.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the field of the dialog shown and presses its positive button. */
    static void answer(int field, String text) {
        ((TextView) dialog().getCustomView().findViewById(field)).setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    UserSettingsActivity open() throws InterruptedException {
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        User shown = activity.user;
        // The check is by identity, so the wait ends once the field holds a different User object.
        waitFor(() -> activity.user != shown); // the user's details synced on opening
        return activity;
    }

    /** Waits for a dialog other than the one given and returns it. */
    static MaterialDialog next(MaterialDialog shown) throws InterruptedException {
        // The check is by identity; passing null waits for any dialog at all.
        waitFor(() -> dialog() != shown);
        return dialog();
    }

    @Test
    public void changesNameEmailAndPhotoAndSignsOut() throws Exception {
        UserSettingsActivity activity = open();
        // The name dialog has two fields: the first name is set directly, then answer fills the
        // last name and confirms.
        activity.editName();
        ((TextView) dialog().getCustomView().findViewById(R.id.user_name_first_name_field)).setText("Ann");
        answer(R.id.user_name_last_name_field, "Lee");
        waitFor(() -> activity.nameValue.getText().toString().equals("Ann Lee"));
        assertEquals("Ann Lee", activity.nameValue.getText().toString());
        // The new last name is also on the server.
        assertEquals("Lee", AugustAPIClient.getCurrentUser().blockingGet().getLastName());

        activity.editEmail();
        // Kept so next can tell when the code dialog replaces it.
        MaterialDialog emailDialog = dialog();
        answer(R.id.entry_field, "ann@new.example");
        next(emailDialog);
        // The code is the one the server recorded for the new address.
        answer(R.id.entry_field, server.codeSentTo("ann@new.example"));
        waitFor(() -> activity.emailValue.getText().toString().equals("ann@new.example"));
        assertEquals("ann@new.example", AugustAPIClient.getCurrentUser().blockingGet().getEmail());

        // A five-byte file is fed in as if picked, by calling onActivityResult with the screen's
        // own request code.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        activity.onActivityResult(activity.pickPictureRequestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> activity.user.getPictureUrl() != null);
        // The uploaded picture must read back byte for byte from the URL the user now holds.
        try (InputStream kept = new URL(activity.user.getPictureUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), kept.readAllBytes());
        }

        activity.signOut();
        // Confirming sign-out opens onboarding and leaves no current user.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(AugustSetupOnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(User.currentUser());
    }

    /** The opening sync keeps the account's details where the phone keeps the user, and the screen shows them. */
    @Test
    public void theAccountsDetailsStayAfterTheOpeningSync() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AugustAPIClient.updateUserRx("Ann", "Lee", null).blockingGet(); // the account's name, as given at sign-up
        UserSettingsActivity activity = open();

        assertEquals("Ann Lee", activity.nameValue.getText().toString());
        // The name is stored in the database row for the current user, not only shown on the
        // screen.
        assertEquals("Ann Lee", User.getFromDB(User.currentUser().getUserID()).fullName());
    }

    /** A new name is synced to where the phone keeps the user, so the app started again shows it while offline. */
    @Test
    public void aNewNameShowsOnTheScreenAfterARestart() throws Exception {
        UserSettingsActivity activity = open();
        activity.editName();
        ((TextView) dialog().getCustomView().findViewById(R.id.user_name_first_name_field)).setText("Noor");
        answer(R.id.user_name_last_name_field, "Haddad");
        String id = User.currentUser().getUserID();
        waitFor(() -> User.getFromDB(id).fullName().equals("Noor Haddad")); // its sync has run

        server.stop(); // offline
        // Reflection sets the private static field to null directly, rather than going through
        // setCurrentUser.
        Field signedIn = User.class.getDeclaredField("currentUser"); // the process ends with what it held
        signedIn.setAccessible(true);
        signedIn.set(null, null);
        LunaStartTest.newProcess();
        // With the server stopped, the name can only come from what the phone stored.
        UserSettingsActivity again = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertEquals("Noor Haddad", again.nameValue.getText().toString());
    }

    /** A number typed with its own country code is sent with that code, not the picked region's. */
    @Test
    public void aNumberTypedWithItsCountryCodeIsSentWithIt() throws Exception {
        UserSettingsActivity activity = open();
        activity.editPhone();
        // The number is typed with spaces and a +44 prefix; the server must record it as
        // +447700900123, with the spaces removed and the typed country code kept.
        answer(R.id.change_phonephone_container_phone_entry, "+44 7700 900123");
        waitFor(() -> server.codeSentTo("+447700900123") != null);
        assertNotNull(server.codeSentTo("+447700900123"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        UserSettingsActivity activity = open();
        // requestPhoneCode is called directly, skipping the number dialog; next(null) then returns
        // the code dialog.
        activity.requestPhoneCode("+15550100300");
        MaterialDialog codeDialog = next(null);
        String code = server.codeSentTo("+15550100300");
        // Chooses whichever of two fixed codes differs from the real one, so the answer is wrong
        // either way: a real code of 123456 gets 654321, and anything else gets 123456.
        answer(R.id.entry_field, code.equals("123456") ? "654321" : "123456");

        // A new code dialog replaces the old one, the phone number stays unset, and the server
        // still holds the same code for the number.
        assertNotSame(codeDialog, next(codeDialog)); // asked again
        assertNull(AugustAPIClient.getCurrentUser().blockingGet().getPhoneNumber());
        assertEquals(code, server.codeSentTo("+15550100300"));
    }
}
