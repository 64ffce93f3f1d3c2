package com.bradalia.luna.ui.accessControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bradalia.luna.Injector;
import com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeActivity;

import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.text.AnnotatedString;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * J26, pending: an owner creates a user's code from the access-control screen. Found so far:
 * (1) the 20 s connect timeout came from the test's clock: unpaused, each Robolectric Choreographer
 * frame moves the clock on, and while the screen's progress indicator spins one idle() ran frames
 * until the timeout fired (seen: 1286 -> 49316 ms in one idleMainLooper(1 ms)); with
 * ShadowChoreographer.setPaused(true) the lock connects and the create screen opens. It must be
 * undone in an @After (setPaused(false)): left paused it broke later tests in the same JVM.
 * (2) the save then failed ("Could not save the entry code"): the driver's Dagger injection builds
 * RxDataStreamMediator on the Dispatchers.IO worker, whose ProcessLifecycleOwner addObserver throws
 * off the main thread; built first on main (Injector.get().dataStreamBroker()) the owner's screen
 * finishes, but in the one run so far no code was found on the server (getEntryCodes empty) and the
 * taken-PIN test showed no dialog: not yet looked into. Whether a phone reaching this screen has the
 * mediator built already is not checked (else an app fault in AccessControlManager.saveCredential).
 */
public class AccessControlCreateTest extends AccessControlTest {
    /** The owner's screen, its "Create entry code" pressed: the create-entry-code screen it opens. */
    Activity createFromTheScreen() throws Exception {
        // Unpaused, each Choreographer frame moves the clock on by itself: while the progress
        // indicator spins, one idle() would run frames until the 20 s connect timeout fires.
        ShadowChoreographer.setPaused(true);
        // Built on the main thread first (as EntryCodeSequenceDriverTest does): the save's driver
        // injects it on an IO worker, where its ProcessLifecycleOwner observer is refused.
        Injector.get().dataStreamBroker();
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
