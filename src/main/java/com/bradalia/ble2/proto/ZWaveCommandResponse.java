/*
 * Parses a ZWave command reply into a state bit mask, a success flag and a firmware version
 * string. It then answers enable, inclusion and OTA questions by testing bits of that mask.
 */
package com.bradalia.ble2.proto;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response to a ZWave command: the chip state flags, the result and the ZWave firmware version.
 */
public class ZWaveCommandResponse {

    public static final Logger logger = LoggerFactory.getLogger(ZWaveCommandResponse.class);
    public int state = 0;
    public boolean success = false;
    public String firmwareVersion = null;

    public ZWaveCommandResponse(JSONObject response) {
        // A null reply leaves the defaults: state 0, success false, version null.
        if (response == null) {
            return;
        }
        firmwareVersion = response.optString("version", "0.0.0");
        // Only an explicit result of 0 counts as success; a missing result defaults to 1 and so
        // fails.
        success = response.optInt("result", 0x01) == 0x00;
        state = response.optInt("state");
        if (hasFlag(state, ZWaveState.ENABLED)) {
            logger.debug("ZWave chip enabled!");
        } else {
            logger.debug("ZWave chip disabled!");
        }
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getState() {
        return state;
    }

    /**
     * True if any of the three inclusion bits is set; e.g. state 0x05 (enabled plus S0) is
     * included but not secure-included.
     */
    public boolean isIncluded() {
        return hasFlag(state, ZWaveState.INCLUDED_S2 | ZWaveState.INCLUDED_S0 | ZWaveState.INCLUDED_UNSECURE);
    }

    public boolean isOTAInProgress() {
        return hasFlag(state, ZWaveState.OTA_IN_PROGRESS);
    }

    public boolean isSecureIncluded() {
        return hasFlag(state, ZWaveState.INCLUDED_S2);
    }

    public boolean isSuccessful() {
        return success;
    }

    public boolean isZWaveEnabled() {
        return hasFlag(state, ZWaveState.ENABLED);
    }

    /**
     * Tests for any overlapping bit, so a multi-bit flag passes when just one of its bits is set,
     * and flag 0 never matches.
     */
    public static boolean hasFlag(int value, int flag) {
        return ((value & flag) != 0);
    }

    @Override
    public String toString() {
        return "ZWaveCommandResponse{" +
                "state=" + state +
                ", success=" + success +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                '}';
    }

    @IntDef(flag = true, value = {ZWaveState.ENABLED, ZWaveState.INCLUDED_UNSECURE, ZWaveState.INCLUDED_S0, ZWaveState.INCLUDED_S2, ZWaveState.OTA_IN_PROGRESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZWaveState {
        int DISABLED = 0x00;
        int ENABLED = 0x01;
        int INCLUDED_UNSECURE = 0x02;
        int INCLUDED_S0 = 0x04;
        int INCLUDED_S2 = 0x08;
        int OTA_IN_PROGRESS = 0x10;
    }

}
