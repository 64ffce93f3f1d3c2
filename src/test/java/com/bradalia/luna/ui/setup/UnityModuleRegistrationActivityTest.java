package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.bradalia.ble2.StandInLockLink;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.luna.R;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.luna.ui.setup.lock.unity.UnityModuleRegistrationActivity;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Unity module is registered on its host lock, its codes cleared and its master PIN committed. */
@RunWith(RobolectricTestRunner.class)
public class UnityModuleRegistrationActivityTest {
    StandInApiServer server;

    @After
    public void stop() {
        LockFactoryResetActivityTest.endProcess(server);
    }

    /**
     * Waits until the title shows the given string resource and only then presses the positive
     * button, so the click never lands on the previous step.
     */
    static void next(Activity activity, int title) throws InterruptedException {
        String text = activity.getString(title);
        TextView shown = activity.findViewById(R.id.unity_module_registration_title);
        LockFactoryResetActivityTest.waitFor(() -> text.contentEquals(shown.getText()));
        activity.findViewById(R.id.unity_module_registration_button_positive).performClick();
    }

    @Test
    public void anUnregisteredModuleLoopsUntilRegistered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        LockFactoryResetActivityTest.signedInWithALock(server);
        StandInLock standIn = StandInLockLink.inReach();
        // Init is the state the screen treats as not yet registered, so each pass returns to the
        // battery instructions until this changes.
        standIn.lockState = LockState.Init;
        // A code in slot 5 that registration must clear, and the module's code in slot 1 that must
        // end up on the server.
        standIn.keyCodes.put(5, "1111");
        standIn.unityKeyCodes.put(1, "246810");

        Activity activity = Robolectric.buildActivity(UnityModuleRegistrationActivity.class, UnityModuleRegistrationActivity
                .createIntent(RuntimeEnvironment.getApplication(), StandInLockLink.LOCK_ID, 216, true)).setup().get();
        next(activity, R.string.unity_module_registration_title_battery);
        next(activity, R.string.unity_module_registration_title_2);
        // still not registered: the instructions come again
        next(activity, R.string.unity_module_registration_title_battery);
        // Changed between passes, so the next check finds the module registered and the flow goes
        // on to finish.
        standIn.lockState = LockState.Locked;
        next(activity, R.string.unity_module_registration_title_2);
        LockFactoryResetActivityTest.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(standIn.keyCodes.isEmpty());
        assertEquals("246810", AugustAPIRestAdapter.getAugustAPI().getEntryCodes(StandInLockLink.LOCK_ID).blockingGet()
                .get(EntryCodeState.LOADED).get(0).getCode());
        // The server's lock info must now include a host lock entry with a model id.
        assertEquals("HST1", AugustAPIRestAdapter.getAugustAPI().getLockInfo(StandInLockLink.LOCK_ID).blockingGet()
                .getAsJsonObject("hostLockInfo").get("modelID").getAsString());
    }
}
