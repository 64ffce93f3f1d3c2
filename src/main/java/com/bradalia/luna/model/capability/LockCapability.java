package com.bradalia.luna.model.capability;

/**
 * What a lock model supports, as the server describes it.
 */
public class LockCapability {
    public boolean standalone;
    public int numConcurrentBLE;
    public boolean doorSense;
    public boolean rtc;
    public boolean zWave;
    public boolean supportsSecureMode;
    public boolean supportsSecureModeMobileControl;
    public boolean supportsDualLockSecondary;

    /** The lock can be the second lock of a dual lock. */
    public boolean isSupportsDualLockSecondary() {
        return supportsDualLockSecondary;
    }

    public int getNumConcurrentBLE() {
        return numConcurrentBLE;
    }

    public boolean supportsDoorSense() {
        return doorSense;
    }

    public boolean hasRTC() {
        return rtc;
    }

    public boolean supportsZWave() {
        return zWave;
    }

    public boolean isStandalone() {
        return standalone;
    }
}
