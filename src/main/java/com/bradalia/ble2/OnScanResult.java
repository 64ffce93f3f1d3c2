package com.bradalia.ble2;

/**
 * Used to pass the BLE scan results back to whoever set up the scan
 */
public interface OnScanResult {
    /**
     * Called when the scan terminates because of an error
     */
    void onScanFailed(int errorCode);

    /**
     * Called when the scan finds a new scanResult
     *
     * @param scanResult result that was found by the BLE scanner
     */
    void onScanResult(AugustScanResult scanResult);

    /**
     * Called when the scan times out.
     */
    void onScanTimeout();
}
