package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bradalia.ble2.StandInLockLink;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.luna.ui.setup.lock.MandatoryLockUpdateActivity;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13: the forced update resets the lock, cycles Bluetooth and ends when the lock is up to date. */
@RunWith(RobolectricTestRunner.class)
public class MandatoryLockUpdateActivityTest {
    StandInApiServer server;

    @After
    public void stop() {
        LockFactoryResetActivityTest.endProcess(server);
    }

    @Test
    public void resetsAndUpdatesTheLock() throws Exception {
        server = new StandInApiServer();
        LockFactoryResetActivityTest.signedInWithALock(server);
        Prefs.setFirmwareUpdateMandatory(StandInLockLink.LOCK_ID, true);
        StandInLock standIn = StandInLockLink.inReach();

        Activity activity = Robolectric.buildActivity(MandatoryLockUpdateActivity.class,
                MandatoryLockUpdateActivity.createIntent(RuntimeEnvironment.getApplication(), StandInLockLink.LOCK_ID, false)).setup().get();
        LockFactoryResetActivityTest.waitFor(activity::isFinishing);

        assertEquals(1, standIn.factoryResets);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(Prefs.isFirmwareUpdateMandatory(StandInLockLink.LOCK_ID));
    }
}
