package com.bradalia.luna.model.devicePicker

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as xK3

/**
 * A picker entry with no universalDeviceID but nested devices is a group that opens the generation
 * picker.
 */
@Parcelize
internal data class DevicePickerDevice(
    val type: String,
    val actionText: String?,
    val displayName: String,
    val backgroundImage: String,
    val deviceImage: String,
    @xK3("hostID")
    val hostID: String?,
    @xK3("universalDeviceID")
    val universalDeviceID: String?,
    @xK3("devices")
    val devices: ArrayList<DevicePickerDevice>?,
    val projectName: String
): Parcelable
