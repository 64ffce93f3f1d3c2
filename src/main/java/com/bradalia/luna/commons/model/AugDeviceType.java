package com.bradalia.luna.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kinds of device the app sets up and operates. Stored by ordinal (RoomConverters, parcels),
 * so new values go at the end.
 */
public enum AugDeviceType implements Parcelable {
    LOCK,
    DOORBELL,
    KEYPAD,
    BRIDGE,
    CHIME,
    ALARM_HUB;

    /**
     * Bundle key under which a device type is passed to a screen.
     */
    public static final String KEY_DEVICE_TYPE = "augDeviceType";

    public static final Creator<AugDeviceType> CREATOR = new Creator<AugDeviceType>() {
        @Override
        public AugDeviceType createFromParcel(Parcel in) {
            return fromInt(in.readInt());
        }

        @Override
        public AugDeviceType[] newArray(int size) {
            return new AugDeviceType[size];
        }
    };

    /**
     * The type with the given ordinal.
     */
    public static AugDeviceType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
