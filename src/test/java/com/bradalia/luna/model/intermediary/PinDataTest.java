/*
 * Checks that entry codes saved through PinData are read back per lock ID, each with its time
 * window and slot. A helper builds and saves each code, and the test then reads one lock's codes
 * and checks the timed code and the code without a window against each other.
 */
package com.bradalia.luna.model.intermediary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Entry codes are cached per lock; a code without a time window keeps none. */
@RunWith(RobolectricTestRunner.class)
public class PinDataTest {

    /**
     * Saves a code for the lock; its text is "1234" plus the ID, and its window runs from start to
     * one day later, or is null at both ends when start is null.
     */
    private static PinData pin(String id, String lockID, Integer slot, DateTime start) {
        PinData pin = new PinData();
        pin.id = id;
        pin.lockID = lockID;
        pin.code = "1234" + id;
        pin.slot = slot;
        pin.start = start;
        pin.end = start != null ? start.plusDays(1) : null;
        pin.save();
        return pin;
    }

    @Test
    public void codesAreReadBackPerLock() {
        FlowManager.init(RuntimeEnvironment.getApplication());
        // A fixed UTC instant, so the stored start and end compare exactly.
        DateTime start = new DateTime(2026, 3, 1, 9, 0, DateTimeZone.UTC);
        pin("1", "lock-a", 3, start);
        pin("2", "lock-a", null, null);
        // A code on another lock, which must not show up in lock-a's results.
        pin("3", "lock-b", 1, null);

        List<PinData> pins = PinData.getAll("lock-a");
        assertEquals(2, pins.size());
        // getAll's order is not checked, so the timed code is picked out by ID and the other one
        // is the one left.
        PinData timed = pins.get(0).getId().equals("1") ? pins.get(0) : pins.get(1);
        PinData always = timed == pins.get(0) ? pins.get(1) : pins.get(0);
        assertEquals(start, timed.getStart());
        assertEquals(start.plusDays(1), timed.getEnd());
        assertEquals(3, timed.getSlot());
        // The helper stored a null slot, and it reads back as -1.
        assertEquals("a missing slot is stored as -1", -1, always.getSlot());
        assertNull(always.getStart());
        assertNull(always.getEnd());
        // The helper never sets a state, and such a code reads back as "NONE".
        assertEquals("NONE", always.getState());
        // A lock with no codes gives an empty list rather than null.
        assertTrue(PinData.getAll("lock-c").isEmpty());
    }
}
