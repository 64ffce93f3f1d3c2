package com.bradalia.ble2.proto;

/**
 * Door position as the lock's door sensor reports it. The order is part of the wire format: the
 * ordinal is the byte that {@link AugustLockProtocol} and the MagCal command carry (0 = unknown).
 */
public enum DoorState {
    UNKNOWN(AugustLockCommConstants.DOOR_STATE_UNKNOWN),
    INIT(AugustLockCommConstants.DOOR_STATE_INIT),
    OPEN(AugustLockCommConstants.DOOR_STATE_OPEN),
    CLOSED(AugustLockCommConstants.DOOR_STATE_CLOSED),
    AJAR(AugustLockCommConstants.DOOR_STATE_AJAR);

    public final String value;

    DoorState(String value) {
        this.value = value;
    }

    /** @return the state whose wire value is {@code value}, or UNKNOWN */
    public static DoorState fromString(String value) {
        for (DoorState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }

    public byte toMagCalByte() {
        return (byte) ordinal();
    }

    /** True once the sensor reports a real position (open, closed or ajar). */
    public boolean isStateValid() {
        return this == OPEN || this == CLOSED || this == AJAR;
    }
}
