package com.bradalia.luna.model

import com.augustsdk.device.core.model.DeviceId

/** The lock's id as the access-control screens name devices. */
val Lock.deviceId: DeviceId
    @JvmName("deviceIdOf") get() = DeviceId(id)

fun Lock.getDeviceId(): DeviceId = deviceId
