package com.bradalia.ble2.proto;

/**
 * Bolt position as the lock reports it. The order is part of the wire format: the ordinal is the
 * byte that {@link AugustLockProtocol} and the MagCal command carry (0 = unknown).
 */
public enum LockState {
    Unknown(AugustLockCommConstants.STATE_UNKNOWN),
    Locked(AugustLockCommConstants.STATE_LOCKED),
    Unlocked(AugustLockCommConstants.STATE_UNLOCKED),
    Locking(AugustLockCommConstants.STATE_LOCKING),
    Unlocking(AugustLockCommConstants.STATE_UNLOCKING),
    Calibrating(AugustLockCommConstants.STATE_CALIBRATING),
    Init(AugustLockCommConstants.STATE_INIT);

    public final String value;

    LockState(String value) {
        this.value = value;
    }

    /** @return the state whose wire value is {@code value}, or Unknown */
    public static LockState fromString(String value) {
        for (LockState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return Unknown;
    }

    public byte toMagCalByte() {
        return (byte) ordinal();
    }
}
