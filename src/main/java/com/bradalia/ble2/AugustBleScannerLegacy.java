package com.bradalia.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.bradalia.ble2.proto.AugustLockCommConstants;
import com.bradalia.ble2.proto.keypad.KeypadConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of <code>AugustBleScanner</code> based on native Android BLE code.
 */
public class AugustBleScannerLegacy extends AugustBleScanner {
    /**
     * Logs under AugustBluetoothManager's logger name, not this class's.
     */
    public final static Logger logger = LoggerFactory.getLogger(AugustBluetoothManager.class);

    public final BluetoothAdapter bluetoothAdapter;

    /**
     * One entry per OnScanResult. Starting again with the same callback replaces its entry.
     */
    @VisibleForTesting
    public Map<OnScanResult, ScanCallback> scanCallbacks = new HashMap<>();

    public AugustBleScannerLegacy(Context context) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    public final void startScanInternal(List<ScanFilter> filters, ScanSettings scanSettings, OnScanResult resultCallback) {
        // Every start and stop locks this map, so registering, stopping and clearing never
        // interleave.
        synchronized (scanCallbacks) {
            BluetoothLeScanner scanner = getScanner();
            // Without an LE scanner (e.g. Bluetooth off), fail at once with -1 and register
            // nothing.
            if (scanner == null) {
                resultCallback.onScanFailed(-1);
                return;
            }

            ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batch results are not forwarded to resultCallback; only single results below
                    // reach the caller.
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    resultCallback.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    resultCallback.onScanResult(new AugustScanResult(result));
                }
            };

            // Registered before startScan so isScanning() is already true and stop methods can
            // find this scan.
            scanCallbacks.put(resultCallback, scanCallback);

            scanner.startScan(filters, scanSettings, scanCallback);
        }
    }

    /**
     * Stops all scans. Clears <code>scanCallbacks</code>, but doesn't cancel any
     * scan timers related to this scan. So this could result in a timeout accidentally
     * firing if we haven't clear the timeout timer.
     */
    public final void stopAllScans() {
        synchronized (scanCallbacks) {
            BluetoothLeScanner scanner = getScanner();
            // getScanner has already cleared the map and the timeout in this case.
            if (scanner == null) {
                return;
            }

            // Stops every registered scan, then empties the map in one step under the lock.
            for (Map.Entry<OnScanResult, ScanCallback> entry : scanCallbacks.entrySet()) {
                scanner.stopScan(entry.getValue());
            }

            scanCallbacks.clear();
        }
    }

    /**
     * Stops a given scan specified as an <code>OnScanResult</code>. The
     * timeout, if any, is left running.
     */
    @VisibleForTesting
    public void stopScanForResult(OnScanResult resultCallback) {
        synchronized (scanCallbacks) {
            BluetoothLeScanner scanner = getScanner();
            if (scanner == null) {
                return;
            }

            // Removed first, so a second stop for the same callback returns without calling
            // stopScan.
            ScanCallback scanCallback = scanCallbacks.remove(resultCallback);
            if (scanCallback == null) {
                return;
            }

            scanner.stopScan(scanCallback);
        }
    }


    @Override
    public void cancelScanUnchecked() {
        logger.info("cancelScan - Forcibly stopping the Bluetooth scan before it finishes");

        // When Bluetooth is off, getScanner itself clears the map and timeout, so stopAllScans is
        // skipped.
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            stopAllScans();
        }

        // Cancel the pending timeout so it doesn't fire after the scan is stopped.
        cancelScanTimeout();
    }

    @Override
    public boolean isScannerEnabled() {
        BluetoothLeScanner scanner = getScanner();
        return (scanner != null);
    }

    @Override
    public boolean isScanning() {
        // Reads the map without taking its lock.
        return (scanCallbacks.isEmpty() == false);
    }

    /**
     * Handles scanning for this one lock with the specified Bluetooth MAC
     * address. The following constraints are assumed:
     *
     * 1. Will not run a null bluetoothAddress
     * 2. Only one scan in progress at any given time.
     *
     * @param bluetoothAddress Hardware MAC address of the target lock
     * @param resultCallback Will receive cancel or success callbacks from the scan.
     */
    @Override
    public void startAuScan(String bluetoothAddress, OnScanResult resultCallback) {
        // A null or empty address fails with -1. This path schedules no timeout.
        if(TextUtils.isEmpty(bluetoothAddress)) {
            resultCallback.onScanFailed(-1);
            return;
        }

        /**
         * First part of setting up the BLE scan, create the filter for it.
         * For this filter we use the device's Bluetooth address.
         */
        List<ScanFilter> filters = new ArrayList<>();
        final ScanFilter serviceUuidFilter = new ScanFilter.Builder().setDeviceAddress(bluetoothAddress).build();
        filters.add(serviceUuidFilter);

        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        // Low-latency, aggressive matching, all matches reported, one advertisement enough to
        // match.
        builder.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);

        ScanSettings scanSettings = builder.build();

        startScanInternal(filters, scanSettings, resultCallback);
    }

    @Override
    public void startScan(AugustBluetoothManager.ScanOptions scanOptions, OnScanResult resultCallback) {
        /**
         * First part of setting up the BLE scan, create the filter for it.
         */
        List<ScanFilter> filters = new ArrayList<>();

        if (scanOptions instanceof AugustBluetoothManager.ScanOptions.AllKeypads || scanOptions instanceof AugustBluetoothManager.ScanOptions.ConnectToKeypadSerial) {
            final ParcelUuid parcelUuid = new ParcelUuid(KeypadConstants.Uuids.secureService);
            filters.add(new ScanFilter.Builder().setServiceUuid(parcelUuid).build());
        } else if (scanOptions instanceof AugustBluetoothManager.ScanOptions.AllLocks ||
                scanOptions instanceof AugustBluetoothManager.ScanOptions.ConnectToBluetoothAddress ||
                scanOptions instanceof AugustBluetoothManager.ScanOptions.ConnectToLockId) {

            // Scan for all 3 versions of the lock service UUID.
            filters.add(new ScanFilter.Builder().setServiceUuid(toParcelUuid(AugustLockCommConstants.ServiceUuids.V1_SUMMER_2014.service)).build());
            filters.add(new ScanFilter.Builder().setServiceUuid(toParcelUuid(AugustLockCommConstants.ServiceUuids.V2_FALL_2014.service)).build());
            filters.add(new ScanFilter.Builder().setServiceUuid(toParcelUuid(AugustLockCommConstants.ServiceUuids.V3_SUMMER_2017.service)).build());
        } else {
            // A null scanOptions throws NullPointerException here from getClass().
            logger.error("Unrecognized ScanOptions {} inside scan", scanOptions.getClass());

            resultCallback.onScanFailed(-1);
            return;
        }

        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        builder.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);

        ScanSettings scanSettings = builder.build();

        // Keeps to one scan: any running scan, including a startAuScan one, is stopped and its
        // pending timeout cancelled first, so that timeout can't fire on the new scan.
        if (isScanning()) {
            cancelScanUnchecked();
        }

        startScanInternal(filters, scanSettings, resultCallback);

        // Replaces any earlier timeout; after 10 s this scan is stopped and onScanTimeout called.
        if (scanCallbacks.containsKey(resultCallback)) {
            scheduleScanTimeout(resultCallback);
        }
    }

    @Override
    @VisibleForTesting
    public void handleScanTimeout(OnScanResult resultCallback) {
        // Stops only this callback's scan, then reports the timeout. Locks this object, not the
        // map.
        synchronized(this) {
            stopScanForResult(resultCallback);

            resultCallback.onScanTimeout();
        }
    }

    public final BluetoothLeScanner getScanner() {
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            // With no scanner there is nothing to call stopScan on, so registered scans are
            // dropped and the timeout cancelled.
            scanCallbacks.clear();
            cancelScanTimeout();
        }

        return scanner;
    }
}
