/*
 * Gson fills this wrapper from a JSON object's "devices" array of picker entries.
 */
package com.bradalia.luna.model.devicePicker

import com.google.gson.annotations.SerializedName

internal data class AppDeviceResponse(
        @SerializedName("devices") val devices: ArrayList<DevicePickerDevice>
)
