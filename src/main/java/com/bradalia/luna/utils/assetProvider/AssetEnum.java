/*
 * Groups the enums that name calibration and setup stages used for asset lookups; the holder class
 * itself is never meant to be created.
 */
package com.bradalia.luna.utils.assetProvider;

/**
 * A class to hold enums used for asset lookups.
 */
public class AssetEnum {
    /**
     * Any attempt to construct this class throws, so only the nested enums are ever used.
     */
    public AssetEnum() {
        throw new IllegalArgumentException("No instances!");
    }

    public enum DoorStateCalibration {
        CONFIRM_MAGNET,
        CLOSED_UNLOCKED,
        CLOSED_LOCKING,
        CLOSED_UNLOCKING,
        OPEN,
        AJAR
    }

    public enum LockStateCalibration {
        LOCKED,
        UNLOCKED
    }

    public enum DoorbellSetup {
        SETUP_SIGNAL,
        PROVISION_WIFI
    }

    public enum UnitySetup {
        HOST_INSTALLATION,
        MODULE_INSTALLATION,
        REGISTRATION_BATTERIES,
        REGISTRATION_AUTH
    }
}
