// STAND-IN for the lock maker's SDK (not available): a device's id, written from the app's callers.
package com.augustsdk.device.core.model

import com.augustsdk.foundation.model.StringId
import com.augustsdk.foundation.model.idCreator

data class DeviceId(private val value: String) : StringId(value) {
    companion object {
        @JvmField
        val CREATOR = idCreator(::DeviceId)

        @JvmStatic
        fun fromString(value: String) = DeviceId(value)
    }
}
