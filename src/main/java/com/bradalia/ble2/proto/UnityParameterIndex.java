package com.bradalia.ble2.proto;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Parameter indices for write/read of {@link UnitySettings}.
 */
public enum UnityParameterIndex {
    //UNDEFINED is used as placeholder for unsupported indices
    UNDEFINED((byte)0x00),
    /**
     * The byte values are the lock's parameter IDs and must match fromIndex. EnumSet and EnumMap
     * iterate in declaration order, not ID order, and that order carries into UnitySettings.toMap.
     */
    VOLUME((byte)0x01),
    LANGUAGE((byte)0x05),
    SHUTDOWN_TIMER((byte)0x07),
    WRONG_CODE((byte)0x04),  //number of mis-entry allowed
    OPERATING_MODE((byte)0x08),
    INDICATOR_LIGHT((byte)0x0d), //enable/disable
    ONE_TOUCH_LOCK((byte)0x0b);  //enable/disable

    public final byte index;

    UnityParameterIndex(byte idx) {
        index = idx;
    }

    /**
     * Helper for returning a Set of UnityParameterIndex from an array.
     *
     * @param params indices to include
     */
    public static Set<UnityParameterIndex> fromArray(UnityParameterIndex ... params){
        // Duplicates collapse, and no arguments give an empty set.
        final Set<UnityParameterIndex> set = EnumSet.noneOf(UnityParameterIndex.class);
        Collections.addAll(set, params);
        return set;
    }

    /**
     * Return the enumerated value that matches the byte id (magic value) from the Lock
     */
    public static UnityParameterIndex fromIndex(byte id) {
        // Unknown bytes and 0x00 both map to UNDEFINED, which UnitySettings skips.
        switch (id) {
            case 0x01:
                return VOLUME;
            case 0x05:
                return LANGUAGE;
            case 0x07:
                return SHUTDOWN_TIMER;
            case 0x04:
                return WRONG_CODE;
            case 0x08:
                return OPERATING_MODE;
            case 0x0d:
                return INDICATOR_LIGHT;
            case 0x0b:
                return ONE_TOUCH_LOCK;
            case 0x00: //placeholder
            default:
                return UNDEFINED;
        }
    }
    /**
     * The match is exact and case-sensitive, and any other string gives UNDEFINED. A null val
     * throws NullPointerException from the switch.
     */
    public static UnityParameterIndex fromString(@NonNull final String val){
        switch (val) {
            case "UNITY_AUDIO_VOLUME":
                return VOLUME;
            case "UNITY_LANGUAGE":
                return LANGUAGE;
            case "UNITY_SHUTDOWN_TIME":
                return SHUTDOWN_TIMER;
            case "UNITY_WRONG_CODE_LIMIT":
                return WRONG_CODE;
            case "UNITY_OPERATING_MODE":
                return OPERATING_MODE;
            case "UNITY_INSIDE_LED":
                return INDICATOR_LIGHT;
            case "UNITY_ONE_TOUCH_LOCKING":
                return ONE_TOUCH_LOCK;
            default:
                return UNDEFINED;
        }
    }

    public byte getLockCommKey(){
        return index;
    }

}
