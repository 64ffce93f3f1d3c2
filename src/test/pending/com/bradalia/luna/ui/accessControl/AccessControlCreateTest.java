package com.bradalia.luna.ui.accessControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeActivity;

import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.text.AnnotatedString;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J26, pending: an owner creates a user's code from the access-control screen. Both tests stop at
 * the Bluetooth check before saving: the lock's connection, opened from the screen's view model
 * (OwnerAccessControlViewModel.checkDeviceConnection, then BleConnector), ends in the manager's
 * 20 s connect timeout (its GATT is closed after "cancelOpen"), whether the connect starts on the
 * main thread or a Dispatchers.IO worker and however slowly the test moves the main looper's clock
 * (0.25x to 2.5x real time); once, in the second test of a run, it connected. The same
 * Lock.getBluetoothConnectionOnce connects at once when a test thread calls it with the screen open.
 */
public class AccessControlCreateTest extends AccessControlTest {
    /** The owner's screen, its "Create entry code" pressed: the create-entry-code screen it opens. */
    Activity createFromTheScreen() throws Exception {
        Activity screen = openScreen();
        click(waitFor(screen, "Create entry code"));
        Intent create = null;
        for (int i = 0; i < 20000 && create == null; i++) {
            idle();
            create = shadowOf(screen).getNextStartedActivity();
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull("the create-entry-code screen did not open: " + dump(root(screen.getWindow().getDecorView())) + " / "
                + (shown == null ? "" : dump(root(shown.getWindow().getDecorView()))), create);
        return Robolectric.buildActivity(AccessControlCreateEntryCodeActivity.class, create).setup().get();
    }

    @Test
    public void anOwnerCreatesAUsersCodeThatReachesServerAndLock() throws Exception {
        Activity creating = createFromTheScreen();
        click(waitFor(creating, "Save code"));
        for (int i = 0; i < 30000 && !creating.isFinishing(); i++) {
            idle();
        }

        assertEquals(1001, shadowOf(creating).getResultCode());
        String pin = api.getEntryCodes(LOCK_ID).blockingGet().values().iterator().next().get(0).getCode();
        assertTrue(standIn.keyCodes.containsValue(pin));
    }

    @Test
    public void aPinAnotherUserHoldsShowsTheErrorDialogAndStaysOffTheLock() throws Exception {
        codeOnServer("someone-else", "246810");
        Activity creating = createFromTheScreen();
        SemanticsNode field = waitFor(creating, "");
        ((AccessibilityAction<Function1<AnnotatedString, Boolean>>) field.getConfig().get(SemanticsActions.INSTANCE.getSetText()))
                .getAction().invoke(new AnnotatedString("246810", java.util.Collections.emptyList(), java.util.Collections.emptyList()));
        click(waitFor(creating, "Save code"));
        SemanticsNode message = null;
        for (int i = 0; i < 30000 && message == null; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            message = dialog == null ? null : find(root(dialog.getWindow().getDecorView()), "already in use");
        }

        assertNotNull("no error dialog", message);
        assertTrue(standIn.keyCodes.isEmpty());
    }

}
