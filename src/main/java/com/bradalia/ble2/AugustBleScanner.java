/*
 * Holds one process-wide BLE scanner and gives its subclasses shared timeout and formatting
 * helpers. Subclasses start scans, then scheduleScanTimeout stores a runnable in timeoutTask that
 * calls the subclass's handleScanTimeout 10000 ms later via ThreadUtil.runLaterOnMainThread.
 * cancelScanTimeout passes the same stored runnable to ThreadUtil.cancel, so it only affects the
 * most recently scheduled timeout.
 */
package com.bradalia.ble2;

import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.ParcelUuid;

import com.bradalia.util.ThreadUtil;

import java.util.UUID;

/**
 * This class starts, stops, and manages BLE scans. One implementation
 * is based on <code>BluetoothLeScannerCompat</code> and the other
 * on <code>BluetoothLeScanner</code> directly.
 */
public abstract class AugustBleScanner {
    public static AugustBleScanner instance;

    public static AugustBleScanner getInstance(Context context, boolean NoBond) {
        // The subclass is chosen only on the first call; once instance is set, later calls return
        // it whatever context or NoBond they pass.
        if(instance == null){
            if(NoBond)
                instance = new AugustBleScannerV2();
            else
                instance = new AugustBleScannerLegacy(context);
        }
        return instance;
    }

    public abstract boolean isScannerEnabled();

    public abstract boolean isScanning();

    public abstract void startAuScan(String bluetoothAddress, OnScanResult resultCallback);

    public abstract void startScan(AugustBluetoothManager.ScanOptions scanOptions, OnScanResult resultCallback);

    /**
     * Cancels the existing scan immediately and cancels the timeout countdown.
     */
    public abstract void cancelScanUnchecked();

    /**
     * Pending scan timeout, run on the main thread.
     */
    public Runnable timeoutTask;

    public abstract void handleScanTimeout(OnScanResult resultCallback);
    public void cancelScanTimeout() {
        ThreadUtil.cancel(timeoutTask);
    }

    /**
     * Each call overwrites timeoutTask, so a timeout scheduled earlier can no longer be cancelled
     * through cancelScanTimeout.
     */
    public void scheduleScanTimeout(OnScanResult resultCallbackTimeoutTask) {
        timeoutTask = () ->{
            handleScanTimeout(resultCallbackTimeoutTask);
        };

        ThreadUtil.runLaterOnMainThread(timeoutTask, 10000L);
    }

    public ParcelUuid toParcelUuid(UUID uuid) {
        return new ParcelUuid(uuid);
    }

    /**
     * The four known ScanCallback failure codes map to their constant names; any other value, for
     * example 5, yields "Error-5".
     */
    public static String describeScanFailure(int errorCode) {
        switch(errorCode) {
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED: {
                return "SCAN_FAILED_ALREADY_STARTED";
            }
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED: {
                return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
            }
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR: {
                return "SCAN_FAILED_INTERNAL_ERROR";
            }
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED: {
                return "SCAN_FAILED_FEATURE_UNSUPPORTED";
            }
            default: {
                return String.format("Error-%d", errorCode);
            }
        }
    }
}
