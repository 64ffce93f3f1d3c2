package com.bradalia.ble2;

/** Entry point for forgetting a peripheral the phone no longer owns. */
public class BleManager {
    private static final BleManager instance = new BleManager();

    public static BleManager getInstance() {
        return instance;
    }

    /** Drops what the phone knows about the peripheral (address, offline key, versions). */
    public void forget(String peripheralId) {
        PeripheralInfoCache.getInstance().removePeripheralId(peripheralId);
    }
}
