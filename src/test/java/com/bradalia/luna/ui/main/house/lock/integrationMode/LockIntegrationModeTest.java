package com.bradalia.luna.ui.main.house.lock.integrationMode;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bradalia.luna.R;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.standin.StandInApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: the integrated-lock screen opens from its Intent for a stored lock. */
@RunWith(RobolectricTestRunner.class)
public class LockIntegrationModeTest {
    StandInApiServer server;

    @After
    public void stop() {
        LockFactoryResetActivityTest.endProcess(server);
    }

    @Test
    public void opensForTheLockInItsIntent() throws Exception {
        server = new StandInApiServer();
        Lock lock = LockFactoryResetActivityTest.signedInWithALock(server);
        Activity activity = Robolectric.buildActivity(LockIntegrationModeActivity.class,
                LockIntegrationModeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), lock.getID())).setup().get();
        assertEquals("Front", ((TextView) activity.findViewById(R.id.lockman_lock_name_textview)).getText().toString());
        assertEquals(activity.getString(R.string.lock_status_int_2),
                ((TextView) activity.findViewById(R.id.lockman_lock_status_textview)).getText().toString());
    }
}
