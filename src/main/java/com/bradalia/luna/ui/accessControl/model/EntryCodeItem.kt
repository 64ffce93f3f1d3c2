/*
 * Parcelable holder for a user's entry code row: user id, name, thumbnail, expiry state and
 * schedule. Fields are written and read back in one fixed order, with the nullable isExpired
 * stored as a presence flag plus a value.
 */
package com.bradalia.luna.ui.accessControl.model

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.accessControl.model.Schedule
import com.augustsdk.foundation.model.UserId

data class EntryCodeItem(
    val userId: UserId,
    val fullName: String,
    val thumbnailUrl: String?,
    val isExpired: Boolean?,
    val schedule: Schedule?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EntryCodeItem> = object : Parcelable.Creator<EntryCodeItem> {
            // Mirrors writeToParcel field for field, so adding a property means changing both in
            // the same position.
            override fun createFromParcel(parcel: Parcel) = EntryCodeItem(
                parcel.readParcelable<UserId>(EntryCodeItem::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readString(),
                // isExpired is nullable
                if (parcel.readInt() != 0) {
                    parcel.readInt() != 0
                } else {
                    null
                },
                parcel.readParcelable(EntryCodeItem::class.java.classLoader),
            )

            override fun newArray(size: Int) = arrayOfNulls<EntryCodeItem>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userId, flags)
        parcel.writeString(fullName)
        parcel.writeString(thumbnailUrl)
        // isExpired is nullable
        if (isExpired == null) {
            // A 0 flag alone means null; a 1 flag is followed by 1 for true or 0 for false.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isExpired) 1 else 0)
        }

        parcel.writeParcelable(schedule, flags)
    }
}
