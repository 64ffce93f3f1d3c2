/*
 * Steps through the Unity install walkthrough by pressing its buttons and checking the header
 * title at each step. The lock step comes first. The module step's neutral button opens a web
 * guide for a result. The DoorSense step hands off to a further screen.
 */
package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.setup.lock.UnityDeviceInstallationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Unity install walkthrough, host lock, module (with its guide), then DoorSense. */
@RunWith(RobolectricTestRunner.class)
public class UnityDeviceInstallationActivityTest {
    @Test
    public void walksThroughTheInstallWithTheGuide() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(UnityDeviceInstallationActivity.class,
                UnityDeviceInstallationActivity.createIntent(RuntimeEnvironment.getApplication(), 216)).setup().get();
        TextView title = activity.findViewById(R.id.header_action_bar_title);
        assertEquals(activity.getString(R.string.unity_setup_install_lock), title.getText().toString());

        activity.findViewById(R.id.unity_install_button_positive).performClick();
        // Runs the work the click posted, so the title is read after the step has changed.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.unity_setup_install_module), title.getText().toString());
        activity.findViewById(R.id.unity_install_button_neutral).performClick();
        ShadowLooper.idleMainLooper();
        // The guide is opened for a result; delivering RESULT_OK moves the walkthrough on to the
        // DoorSense step.
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceInstallationWebviewActivity.class.getName(), guide.getComponent().getClassName());
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.unity_setup_install_doorsense), title.getText().toString());
        activity.findViewById(R.id.unity_install_button_positive).performClick();
        ShadowLooper.idleMainLooper();
        // The activity finishes while it starts the DoorSense screen.
        assertTrue(activity.isFinishing());
        Intent doorSenseGuide = shadowOf(activity).getNextStartedActivity();
        assertTrue(doorSenseGuide.getBooleanExtra("doorSense", false));
        // FLAG_ACTIVITY_FORWARD_RESULT sends the started screen's result to this activity's caller
        // instead of to the finishing activity.
        assertTrue((doorSenseGuide.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }
}
