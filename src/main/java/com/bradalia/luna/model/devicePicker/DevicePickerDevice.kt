/*
 * Describes one device picker entry, which Gson parses and Parcelize lets pass between Android
 * components. An entry with a null universalDeviceID may group further entries in devices.
 */
package com.bradalia.luna.model.devicePicker

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

@Parcelize
internal data class DevicePickerDevice(
    val type: String,
    val actionText: String?,
    val displayName: String,
    val backgroundImage: String,
    val deviceImage: String,
    @SerializedName("hostID")
    val hostID: String?,
    @SerializedName("universalDeviceID")
    val universalDeviceID: String?,
    @SerializedName("devices")
    val devices: ArrayList<DevicePickerDevice>?,
    val projectName: String
): Parcelable
