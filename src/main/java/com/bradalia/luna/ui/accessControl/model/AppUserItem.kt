/*
 * Carries one user row of the access-control screens and flattens it into an Android Parcel so it
 * can cross Intent or Bundle boundaries. writeToParcel and the CREATOR's createFromParcel must
 * walk the fields in the same order, since a Parcel holds no field names. Nullable Booleans are
 * stored as a presence flag int, followed by a value int only when present.
 */
package com.bradalia.luna.ui.accessControl.model

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.accessControl.model.Schedule
import com.augustsdk.foundation.model.UserId
import unnamed.AppUserItemType

data class AppUserItem(
    val userId: UserId,
    val fullName: String,
    val thumbnailUrl: String?,
    val phoneNumber: String?,
    val itemType: AppUserItemType,
    val isInvited: Boolean,
    val isExpired: Boolean?,
    val schedule: Schedule?,
    val isTheOnlyOwner: Boolean? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppUserItem> = object : Parcelable.Creator<AppUserItem> {
            override fun createFromParcel(parcel: Parcel): AppUserItem {
                // Reads in writeToParcel's order. The two unwrapped reads match non-null
                // properties, and valueOf throws if the stored name matches no AppUserItemType
                // constant.
                return AppUserItem(
                    parcel.readParcelable<UserId>(AppUserItem::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    AppUserItemType.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    // isExpired is nullable
                    if (parcel.readInt() != 0) {
                        parcel.readInt() != 0
                    } else {
                        null
                    },
                    parcel.readParcelable(AppUserItem::class.java.classLoader),
                    // isTheOnlyOwner is nullable
                    if (parcel.readInt() != 0) {
                        parcel.readInt() != 0
                    } else {
                        null
                    }
                )
            }

            override fun newArray(size: Int): Array<AppUserItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userId, flags)
        parcel.writeString(fullName)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(phoneNumber)
        // Stored by constant name, which createFromParcel turns back into the enum with valueOf.
        parcel.writeString(itemType.name)
        parcel.writeInt(if (isInvited) 1 else 0)
        // isExpired is nullable
        if (isExpired == null) {
            // Example: isExpired = false writes 1 then 0, while null writes only 0, so the reader
            // must check the flag before reading a value.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isExpired) 1 else 0)
        }

        parcel.writeParcelable(schedule, flags)
        // isTheOnlyOwner is nullable
        if (isTheOnlyOwner == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isTheOnlyOwner) 1 else 0)
        }
    }
}
