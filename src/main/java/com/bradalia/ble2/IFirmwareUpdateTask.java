/*
 * Firmware update contract: a runnable task exposing listenable progress and reporting success
 * afterward.
 */
package com.bradalia.ble2;

import com.bradalia.util.Progress;

public interface IFirmwareUpdateTask extends Progress.ListenableStep, Runnable {
    boolean didUpdateSucceed();
}
