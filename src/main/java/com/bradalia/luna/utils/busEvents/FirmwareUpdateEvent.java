package com.bradalia.luna.utils.busEvents;

import com.bradalia.luna.ble2.CheckAndInstallFirmwareUpdates;
import com.bradalia.util.Progress;

/**
 * Event sent when the app is passing on information about firmware updating.
 */
public class FirmwareUpdateEvent {
    // Lock Id that was updated or checked for updates
    public String lockId;
    // Result of the update checking or what step progress is at when updating
    public CheckAndInstallFirmwareUpdates.Result result;
    // Current update
    public int curUpdateIndex;
    // Total number of updates
    public int numUpdates;
    // Progress event that's passed forward on each progress update during an update
    public Progress.Event progressEvent;
}
