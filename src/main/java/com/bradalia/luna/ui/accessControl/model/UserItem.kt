/*
 * Carries a lock's user between the access-control screens through a Parcel. writeToParcel and
 * CREATOR write and read the six fields in one fixed order, and defaultComparator orders lists
 * case-insensitively.
 */
package com.bradalia.luna.ui.accessControl.model

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.accessControl.model.Schedule
import com.bradalia.luna.model.entrycode.EntryCodeState
import com.augustsdk.device.core.model.DeviceId
import com.augustsdk.foundation.model.UserId

/**
 * A user of a lock as the access-control screens show and pass them on; isPrimaryUser marks an
 * owner, entryCodeState the state of the user's entry code in a list of codes.
 */
data class UserItem @JvmOverloads constructor(
    val userId: UserId,
    val deviceId: DeviceId,
    val fullName: String,
    val schedule: Schedule?,
    val isPrimaryUser: Boolean? = null,
    val entryCodeState: EntryCodeState? = null,
) : Parcelable {
    val id: String get() = userId.id

    /**
     * Lower-cased so that Ann and ann sort together; ties then fall to id.
     */
    val sortKey: String get() = fullName.lowercase()

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userId, flags)
        parcel.writeParcelable(deviceId, flags)
        parcel.writeString(fullName)
        parcel.writeParcelable(schedule, flags)
        // writeValue keeps a null isPrimaryUser distinct from false.
        parcel.writeValue(isPrimaryUser)
        // The enum travels by name; a null state writes a null string and reads back as null.
        parcel.writeString(entryCodeState?.name)
    }

    companion object {
        /** By name, then by id. */
        fun defaultComparator(): Comparator<UserItem> = compareBy<UserItem> { it.sortKey }.thenBy { it.id }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserItem> {
            // Fields are read in write order; a missing required value fails on the !!, and an
            // unknown state name makes valueOf throw.
            override fun createFromParcel(parcel: Parcel) = UserItem(
                parcel.readParcelable(UserId::class.java.classLoader)!!,
                parcel.readParcelable(DeviceId::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readParcelable(Schedule::class.java.classLoader),
                parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
                parcel.readString()?.let { EntryCodeState.valueOf(it) },
            )

            override fun newArray(size: Int) = arrayOfNulls<UserItem>(size)
        }
    }
}
