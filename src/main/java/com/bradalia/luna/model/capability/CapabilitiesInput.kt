package com.bradalia.luna.model.capability

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the server needs to tell a device's capabilities: its type, serial number or universal id. */
@Parcelize
data class CapabilitiesInput(
    val type: String?,
    val serialNumber: String? = null,
    val universalDeviceID: String? = null
) : Parcelable
