/*
 * Checks Data's hex conversion both ways: input with mixed-case digits parses, and the output
 * comes back in uppercase, so the round trip normalises case.
 */
package com.bradalia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void hexRoundTrip() {
        byte[] bytes = Data.hexToBytes("00a5FF10");
        assertArrayEquals(new byte[] {0, (byte) 0xA5, (byte) 0xFF, 0x10}, bytes);
        assertEquals("00A5FF10", Data.bytesToHex(bytes));
        assertEquals("", Data.bytesToHex(new byte[0]));
    }
}
