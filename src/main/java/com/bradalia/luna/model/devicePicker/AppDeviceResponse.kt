package com.bradalia.luna.model.devicePicker

import com.google.gson.annotations.SerializedName as xK3

/**
 * Top-level device picker response holding the selectable devices.
 */
internal data class AppDeviceResponse(
        @xK3("devices") val devices: ArrayList<DevicePickerDevice>
)
