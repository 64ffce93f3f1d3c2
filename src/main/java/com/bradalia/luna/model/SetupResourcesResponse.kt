package com.bradalia.luna.model

import android.os.Parcel
import android.os.Parcelable

/** The server's setup material for a device type, passed between setup screens. */
class SetupResourcesResponse(val deviceType: String?, val deviceBrandedImageURL: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceType)
        dest.writeString(deviceBrandedImageURL)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SetupResourcesResponse> {
        override fun createFromParcel(source: Parcel) = SetupResourcesResponse(source.readString(), source.readString())
        override fun newArray(size: Int) = arrayOfNulls<SetupResourcesResponse>(size)
    }
}
