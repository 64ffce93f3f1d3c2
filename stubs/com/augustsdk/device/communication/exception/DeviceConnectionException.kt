// STAND-IN for the lock maker's SDK (not available): a failed connection to a device.
package com.augustsdk.device.communication.exception

class DeviceConnectionException(message: String?, cause: Throwable? = null) : Exception(message, cause)
