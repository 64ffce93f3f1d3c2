package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bradalia.ble2.StandInLockLink;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.luna.ui.setup.lock.MandatoryLockUpdateActivity;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;

import java.time.Duration;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forced update, started by its Intent, factory-resets the lock, turns Bluetooth off and
 * on, reconnects, installs the firmware the server offers and ends with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class MandatoryLockUpdateActivityTest {
    StandInApiServer server;

    @After
    public void stop() {
        // The capability cache is static, so clearing it keeps capabilities read in this test from
        // leaking into the next one.
        DeviceCapabilityDao.capabilityCache.clear();
        LockFactoryResetActivityTest.endProcess(server);
    }

    @Test
    public void resetsTheLockAndInstallsTheUpdate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Lock lock = LockFactoryResetActivityTest.signedInWithALock(server);
        // The lock's type is changed and written back to the database before the screen opens, so
        // the screen reads the changed record.
        lock.type = 1;
        lock.writeToDB();
        StandInLock standIn = StandInLockLink.inReach();
        // Seed 3 gives the same 3000 firmware bytes on every run.
        byte[] firmware = new byte[3000];
        new Random(3).nextBytes(firmware);
        server.offerFirmware(StandInLockLink.LOCK_ID, "arm", "1.1.0", firmware);
        // Set here so the assertion at the end can show that the update cleared it.
        Prefs.setFirmwareUpdateMandatory(StandInLockLink.LOCK_ID, true);

        Activity activity = Robolectric.buildActivity(MandatoryLockUpdateActivity.class,
                MandatoryLockUpdateActivity.createIntent(RuntimeEnvironment.getApplication(), StandInLockLink.LOCK_ID, false)).setup().get();
        // Polls until the activity finishes or 120 s of real time pass, advancing the main looper
        // 20 ms and sleeping 20 ms per pass; on timeout the loop just ends and the assertions
        // report what did not happen.
        for (long end = System.currentTimeMillis() + 120_000; !activity.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Exactly one reset is allowed; a repeated reset fails here.
        assertEquals(1, standIn.factoryResets);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(standIn.programmed);
        assertFalse(Prefs.isFirmwareUpdateMandatory(StandInLockLink.LOCK_ID));
    }
}
