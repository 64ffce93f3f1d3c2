/*
 * Tests the auto-unlock home positions stored through DBFlow. The home helper saves one
 * DeviceLocation row per lock, with its house, coordinates and auto-unlock flag, and returns the
 * saved object. The tests then read those rows back by nearness to a point, by device id and by
 * the auto-unlock flag. FlowManager is initialised before each test because every save and query
 * goes through it.
 */
package com.bradalia.luna.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto-unlock keeps one home position per lock and finds the one nearest to the phone. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocationTest {

    @Before
    public void setUp() {
        FlowManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * deviceID is assigned as a field while the other values go through setters. The object is
     * returned already saved, so a caller can change it and save it again.
     */
    private static DeviceLocation home(String deviceID, String houseID, double lat, double lng, boolean autoUnlock) {
        DeviceLocation location = new DeviceLocation();
        location.deviceID = deviceID;
        location.setHouseID(houseID);
        location.setLocation(lat, lng);
        location.enableAutoUnlock(autoUnlock);
        location.save();
        return location;
    }

    @Test
    public void storedLocationIsFoundAgainAsNearest() {
        // With no rows stored yet, nearest gives null.
        assertNull(DeviceLocation.nearest(40.0, -74.0));
        home("lock-sf", "h1", 37.7749, -122.4194, false);
        DeviceLocation ny = home("lock-ny", "h2", 40.7128, -74.0060, true);
        // Changing the action and saving a second time must update the existing row, not add one;
        // the count of 2 below checks this.
        ny.setPreviousAction(DeviceLocation.ACTION_ENTERED);
        ny.save();

        // (40.70, -74.01) is within a few hundredths of a degree of the New York row and about 48
        // degrees of longitude from the San Francisco one, so lock-ny is expected.
        DeviceLocation nearest = DeviceLocation.nearest(40.70, -74.01);
        assertEquals("lock-ny", nearest.getDeviceID());
        assertEquals(DeviceLocation.ACTION_ENTERED, nearest.getPreviousAction());
        assertEquals(40.7128, nearest.getLatitude(), 1e-9);
        assertEquals("saving again updates the row", 2, DeviceLocation.getAll().size());
        assertEquals("lock-sf", DeviceLocation.nearest(37.0, -122.0).getDeviceID());
        // A device that has no stored row gives null.
        assertNull(DeviceLocation.ofDevice("lock-la"));
    }

    @Test
    public void onlyDevicesWithAutoUnlockAreListed() {
        home("a", "h1", 1, 1, true);
        home("b", "h1", 2, 2, false);
        home("c", "h2", 3, 3, true);

        // Only a and c have auto-unlock on, so the count is 2. The house filter then narrows the
        // list to a, since b is in h1 but switched off.
        assertEquals(2, DeviceLocation.getAllAutoUnlockEnabled().size());
        List<DeviceLocation> inHouse = DeviceLocation.getAllAutoUnlockEnabled(DeviceLocation_Table.houseID.eq("h1"));
        assertEquals(1, inHouse.size());
        assertEquals("a", inHouse.get(0).getDeviceID());
        assertTrue(DeviceLocation.isAutoUnlockSetUpForAnyDevice());

        // Deleting both enabled rows leaves only b, whose flag is off, so no device counts as set
        // up.
        DeviceLocation.ofDevice("a").delete();
        DeviceLocation.ofDevice("c").delete();
        assertFalse(DeviceLocation.isAutoUnlockSetUpForAnyDevice());
    }
}
