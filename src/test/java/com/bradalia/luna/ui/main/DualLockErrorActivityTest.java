/*
 * Builds DualLockErrorActivity from its companion's newIntent, checks that the action-bar title
 * shows the dual-lock error header, then clicks the error button and expects the activity to be
 * finishing.
 */
package com.bradalia.luna.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.main.house.lock.DualLockErrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dual-lock error page shows its header, and OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class DualLockErrorActivityTest {
    @Test
    public void showsTheErrorAndOkCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(DualLockErrorActivity.class,
                DualLockErrorActivity.Companion.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The expected text is resolved through getString, so the check holds whatever locale the
        // resources resolve to.
        assertEquals(activity.getString(R.string.dual_lock_operation_error_header),
                ((TextView) activity.findViewById(R.id.header_action_bar_title)).getText().toString());
        activity.findViewById(R.id.dual_lock_operation_error_button).performClick();
        // Nothing is idled between the click and this check, so the button must call finish
        // synchronously in its click handler.
        assertTrue(activity.isFinishing());
    }
}
