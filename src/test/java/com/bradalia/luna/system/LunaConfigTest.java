/*
 * Starts DBFlow with only the app-settings database, then checks that values written through
 * LunaConfig's setters come back from a second getConfig() call.
 */
package com.bradalia.luna.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.raizlabs.android.dbflow.config.AppSettingsDatabaseAppSettingsDatabase_Database;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's settings row is saved in the background and read back by the next getConfig(). */
@RunWith(RobolectricTestRunner.class)
public class LunaConfigTest {

    @Before
    public void setUp() {
        // An anonymous DatabaseHolder whose initializer registers the generated settings database
        // with itself, so no other database is set up.
        FlowManager.init(RuntimeEnvironment.getApplication(), new DatabaseHolder() {{
            new AppSettingsDatabaseAppSettingsDatabase_Database(this);
        }});
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        LunaConfig config = LunaConfig.getConfig();
        // A fresh database has no token and no sync time.
        assertNull(config.getAccessToken());
        assertNull(config.getLastDatabaseSyncTime());

        config.setAccessToken("token-1");
        config.saveFavoriteHouse("house-9");
        config.setDatabaseSynced();
        config.setVideoInNotificationEnabled(true);

        LunaConfig stored = LunaConfig.getConfig();
        assertEquals("token-1", stored.getAccessToken());
        assertEquals("house-9", stored.getFavoriteHouseID());
        // setDatabaseSynced records a sync time, which is now present.
        assertNotNull(stored.getLastDatabaseSyncTime());
        assertTrue(stored.isVideoInNotificationEnabled());
    }
}
