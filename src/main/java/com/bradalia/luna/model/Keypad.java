/*
 * Holds a lock's keypad: Gson fills it from the lock's "keypad" JSON, and Lock copies it to and
 * from a KeypadData row.
 */
package com.bradalia.luna.model;

/**
 * A keypad paired with a lock.
 */
public class Keypad {
    public String _id;
    public String serialNumber;
    public String lockID;
    public String currentFirmwareVersion;

    public String getID() {
        return _id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
