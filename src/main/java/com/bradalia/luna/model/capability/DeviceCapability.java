/*
 * Room entity that stores a device's lock and doorbell capabilities under the device's serial
 * number, which is the primary key. Both capability objects are embedded, so their fields are
 * stored as columns in this entity's own row.
 */
package com.bradalia.luna.model.capability;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The capabilities of one device, keyed by its serial number.
 */
@Entity
public class DeviceCapability {
    @PrimaryKey
    @NonNull
    public String deviceSerial;
    @Embedded
    public LockCapability lock;
    @Embedded
    public DoorbellCapability doorbell;

    public DeviceCapability(LockCapability lock, DoorbellCapability doorbell) {
        this.lock = lock;
        this.doorbell = doorbell;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public DoorbellCapability getDoorbellCapability() {
        return doorbell;
    }

    public LockCapability getLockCapability() {
        return lock;
    }
}
