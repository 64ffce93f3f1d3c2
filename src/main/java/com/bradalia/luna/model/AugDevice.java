package com.bradalia.luna.model;

import com.bradalia.luna.commons.model.AugDeviceType;

/**
 * A device of the user's account (lock, doorbell, keypad, bridge, chime), known by its id and
 * serial number.
 */
public abstract class AugDevice {

    public abstract String getID();

    public abstract void setID(String id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getSerial();

    public abstract void setSerial(String serial);

    public abstract AugDeviceType getDeviceType();

    public boolean isLock() {
        return this instanceof Lock;
    }

    public Lock getAsLock() {
        return (Lock) this;
    }

    public boolean isDoorbell() {
        return this instanceof Doorbell;
    }

    public Doorbell getAsDoorbell() {
        return (Doorbell) this;
    }
}
