package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.bradalia.ble2.StandInLockLink;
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

/**
 * J13: the forced update, started by its Intent, connects and factory-resets the lock before the
 * update. (The reconnect after the Bluetooth cycle does not come back yet, so the update's end is
 * not checked here.)
 */
@RunWith(RobolectricTestRunner.class)
public class MandatoryLockUpdateActivityTest {
    StandInApiServer server;

    @After
    public void stop() {
        LockFactoryResetActivityTest.endProcess(server);
    }

    @Test
    public void resetsTheLockBeforeTheUpdate() throws Exception {
        server = new StandInApiServer();
        LockFactoryResetActivityTest.signedInWithALock(server);
        StandInLock standIn = StandInLockLink.inReach();

        Activity activity = Robolectric.buildActivity(MandatoryLockUpdateActivity.class,
                MandatoryLockUpdateActivity.createIntent(RuntimeEnvironment.getApplication(), StandInLockLink.LOCK_ID, false)).setup().get();
        LockFactoryResetActivityTest.waitFor(() -> standIn.factoryResets == 1);
        assertFalse(activity.isFinishing());
    }
}
