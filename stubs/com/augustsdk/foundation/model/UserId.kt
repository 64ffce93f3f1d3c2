// STAND-IN for the lock maker's SDK (not available): a user's id, written from the app's callers.
package com.augustsdk.foundation.model

import android.os.Parcel
import android.os.Parcelable

data class UserId(private val value: String) : StringId(value) {
    companion object {
        @JvmField
        val CREATOR = idCreator(::UserId)
    }
}

/** An id that parcels as its one string. */
abstract class StringId(val id: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(id)
}

/** The Parcelable.Creator of such an id. */
inline fun <reified T> idCreator(crossinline make: (String) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel) = make(parcel.readString()!!)
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
