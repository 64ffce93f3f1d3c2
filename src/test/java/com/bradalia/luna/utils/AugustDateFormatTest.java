/*
 * Checks AugustDateFormat's short time and date-time text for a UTC instant shown in a lock's
 * zone, under the US English locale the config sets.
 */
package com.bradalia.luna.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AugustDateFormatTest {

    /** A guest's access times are shown in the lock's zone, named only when it differs from the phone's. */
    @Test
    public void showsTimeInTheLocksZone() {
        // 22:30 UTC on 31 January is 17:30 in New York, which is on standard time (UTC−5) then,
        // hence "5:30 PM" and "EST".
        DateTime end = new DateTime(2024, 1, 31, 22, 30, DateTimeZone.UTC);
        DateTimeZone lockZone = DateTimeZone.forID("America/New_York");
        AugustDateFormat format = new AugustDateFormat();

        assertEquals("5:30 PM", format.getShortTime(end, lockZone, false));
        assertEquals("5:30 PM EST", format.getShortTime(end, lockZone, true));
        assertTrue(format.getShortDateShortTime(end, lockZone, false).startsWith("1/31/24"));
    }
}
