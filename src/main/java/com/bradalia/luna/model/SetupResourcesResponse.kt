/*
 * Passes a device type's setup material between screens as a Parcelable: writeToParcel writes
 * three strings, and CREATOR reads them back in the same order.
 */
package com.bradalia.luna.model

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.repository.DeviceResourceRepository.DeviceResources
import com.bradalia.luna.repository.DeviceResourceRepository.ImageUrls

/** The server's setup material for a device type, passed between setup screens. */
class SetupResourcesResponse @JvmOverloads constructor(
    val deviceType: String?,
    val deviceBrandedImageURL: String?,
    val appDevices: DeviceResources? = null,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceType)
        dest.writeString(deviceBrandedImageURL)
        // Only the product image url of appDevices is written; a null here reads back as a null
        // appDevices.
        dest.writeString(appDevices?.mainImageUrls?.productImage)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SetupResourcesResponse> {
        /**
         * Reads the strings in the order writeToParcel wrote them; changing the order on either
         * side would swap the fields.
         */
        override fun createFromParcel(source: Parcel) = SetupResourcesResponse(
            source.readString(), source.readString(), source.readString()?.let { DeviceResources(ImageUrls(it)) })
        override fun newArray(size: Int) = arrayOfNulls<SetupResourcesResponse>(size)
    }
}
