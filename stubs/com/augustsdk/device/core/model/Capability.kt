// STAND-IN for the lock maker's SDK (not available): what a device can do; PinLength bounds its PINs.
package com.augustsdk.device.core.model

sealed class Capability {
    data class PinLength(val min: Int, val max: Int) : Capability()
}
