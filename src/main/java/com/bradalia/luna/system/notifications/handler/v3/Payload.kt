package com.bradalia.luna.system.notifications.handler.v3

import android.os.Parcel
import android.os.Parcelable

/** A push notification's content as it is handed on to the screens: its type and message. */
data class Payload(val type: String?, val message: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Payload> {
            override fun createFromParcel(source: Parcel) = Payload(source.readString(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<Payload>(size)
        }
    }
}
