package com.bradalia.luna.model

/** Where a new device goes: the lock it is set up next to, if any. */
data class UniversalDeviceLocation(val locationId: String?)
