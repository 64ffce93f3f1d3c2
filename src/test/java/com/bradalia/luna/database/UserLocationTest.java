/*
 * Tests pruning of the auto-unlock location log. The log helper saves entries stamped a given
 * number of whole days before now. clearOldLocations deletes the old ones, and the per-device and
 * overall queries then read what remains, newest first.
 */
package com.bradalia.luna.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auto-unlock location log keeps a week of entries. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationTest {

    @Before
    public void setUp() {
        FlowManager.init(RuntimeEnvironment.getApplication());
    }

    private static void log(String deviceID, int daysAgo, UserLocation.EventString.Action action) {
        UserLocation location = new UserLocation();
        // The timestamp counts back from the current time in whole days, so 8 days ago lies
        // outside a week and 1 day ago inside it.
        location.timestamp = DateTime.now().minusDays(daysAgo).getMillis();
        location.deviceID = deviceID;
        location.actionTaken = new UserLocation.EventString(action, "Home");
        location.save();
    }

    @Test
    public void entriesOlderThanAWeekArePruned() {
        log("a", 8, UserLocation.EventString.Action.LEFT_HOME);
        log("a", 1, UserLocation.EventString.Action.ARRIVED_HOME);
        log("a", 0, UserLocation.EventString.Action.AUTOUNLOCKED);
        log("b", 30, UserLocation.EventString.Action.ARRIVED);

        // This is expected to drop a's 8-day entry and b's only entry, leaving a's 1-day and 0-day
        // entries.
        UserLocation.clearOldLocations();

        List<UserLocation> left = UserLocation.getLocationsForDevice("a");
        assertEquals(2, left.size());
        assertEquals("newest first", UserLocation.EventString.Action.AUTOUNLOCKED, left.get(0).actionTaken.getAction());
        assertEquals("Home", left.get(1).actionTaken.label);
        // b had only a 30-day entry, so after pruning it has no latest entry.
        assertNull(UserLocation.latestForDevice("b"));
        // The latest entry across all devices is a's 0-day one, which is also first in its device
        // list.
        assertEquals(left.get(0).timestamp, UserLocation.latest().timestamp);
    }
}
