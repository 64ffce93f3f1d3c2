package com.bradalia.luna.model.capability;

/**
 * The capabilities of one device, keyed by its serial number.
 */
public class DeviceCapability {
    public String deviceSerial;
    public LockCapability lock;
    public DoorbellCapability doorbell;

    public DeviceCapability(LockCapability lock, DoorbellCapability doorbell) {
        this.lock = lock;
        this.doorbell = doorbell;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public LockCapability getLockCapability() {
        return lock;
    }
}
