/*
 * Wraps a push message's Bundle so it can cross a Parcel; writeToParcel and CREATOR write and read
 * the one bundle in the same order.
 */
package com.bradalia.luna.system.notifications.handler.v3;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data of a push message, as it is handed on inside the app.
 */
public class Payload implements Parcelable {
    public final Bundle data;

    public Payload(Bundle data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Payload> CREATOR = new Creator<Payload>() {
        @Override
        public Payload createFromParcel(Parcel in) {
            // The class's loader lets the bundle rebuild values of the app's own classes when they
            // are read.
            return new Payload(in.readBundle(Payload.class.getClassLoader()));
        }

        @Override
        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };
}
