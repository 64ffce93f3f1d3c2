/*
 * Checks that UnitySettings decodes a lock's map of parameter index to short value into typed
 * fields and encodes them back with toMap. It also checks that mergeFrom copies only the values
 * the other settings object loaded. toMap takes the set of indices wanted and leaves out any index
 * never loaded; both tests rely on that.
 */
package com.bradalia.ble2.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Unity module's settings travel as (parameter index, short value) pairs. */
@RunWith(RobolectricTestRunner.class)
public class UnitySettingsTest {

    @Test
    public void lockValuesAreReadAndWrittenBack() {
        Map<UnityParameterIndex, Short> fromLock = new EnumMap<>(UnityParameterIndex.class);
        // These six index/value pairs stand for what the lock reports; each assertion below pairs
        // one with its decoded form.
        fromLock.put(UnityParameterIndex.fromIndex((byte) 0x01), (short) 0x02);
        fromLock.put(UnityParameterIndex.fromIndex((byte) 0x05), (short) 0x03);
        fromLock.put(UnityParameterIndex.fromIndex((byte) 0x07), (short) 30);
        fromLock.put(UnityParameterIndex.fromIndex((byte) 0x08), (short) 0x01);
        // 0xFF under this index is what makes isIndicatorLightEnabled true.
        fromLock.put(UnityParameterIndex.fromIndex((byte) 0x0d), (short) 0xFF);
        // 0x01 under this index reads as false for one-touch lock, as the assertion below expects.
        fromLock.put(UnityParameterIndex.fromIndex((byte) 0x0b), (short) 0x01);

        UnitySettings settings = new UnitySettings(fromLock);
        assertEquals(UnitySettings.UnityVolume.LOW, settings.getVolume());
        assertEquals(UnitySettings.UnityLanguage.FRENCH, settings.getLanguage());
        assertEquals(30, settings.getShutdownTiming());
        assertEquals(UnitySettings.UnityOperatingMode.VACATION, settings.getOperatingMode());
        assertTrue(settings.isIndicatorLightEnabled());
        assertFalse("only 0xFF is true", settings.isOneTouchLockEnabled());

        // Asked for every index, toMap returns only the six that were loaded.
        Map<UnityParameterIndex, Short> toLock = settings.toMap(EnumSet.allOf(UnityParameterIndex.class));
        // A false one-touch flag is written back as 0, not the 0x01 that was read, so the expected
        // map is changed to match.
        fromLock.put(UnityParameterIndex.ONE_TOUCH_LOCK, (short) 0);
        assertEquals(fromLock, toLock);
    }

    @Test
    public void mergeTakesOnlyWhatTheOtherLoaded() {
        UnitySettings cached = new UnitySettings();
        cached.setShutdownTiming(60);
        cached.setVolume(UnitySettings.UnityVolume.HIGH);

        UnitySettings read = new UnitySettings();
        read.setWrongCodeLimit(5);
        // The test expects -129 to count as not set, so the merge keeps the cached 60.
        read.setShutdownTiming(-129);
        // read never set volume, so cached keeps HIGH.
        cached.mergeFrom(read);

        assertEquals("an unset value keeps the cached one", 60, cached.getShutdownTiming());
        assertEquals(5, cached.getWrongCodeLimit());
        assertEquals(UnitySettings.UnityVolume.HIGH, cached.getVolume());
        // VOLUME is requested but read never set it, so only WRONG_CODE comes back.
        assertEquals("a requested index that was never loaded is left out",
                EnumSet.of(UnityParameterIndex.WRONG_CODE),
                read.toMap(EnumSet.of(UnityParameterIndex.WRONG_CODE, UnityParameterIndex.VOLUME)).keySet());
    }
}
