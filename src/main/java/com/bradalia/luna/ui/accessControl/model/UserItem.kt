package com.bradalia.luna.ui.accessControl.model

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.accessControl.model.Schedule
import com.augustsdk.device.core.model.DeviceId
import com.augustsdk.foundation.model.UserId

/** A user of a lock as the access-control screens show and pass them on. */
data class UserItem(val userId: UserId, val deviceId: DeviceId, val fullName: String, val schedule: Schedule?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userId, flags)
        parcel.writeParcelable(deviceId, flags)
        parcel.writeString(fullName)
        parcel.writeParcelable(schedule, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserItem> {
            override fun createFromParcel(parcel: Parcel) = UserItem(
                parcel.readParcelable(UserId::class.java.classLoader)!!,
                parcel.readParcelable(DeviceId::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readParcelable(Schedule::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<UserItem>(size)
        }
    }
}
