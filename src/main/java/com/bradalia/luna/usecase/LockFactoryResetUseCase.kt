package com.bradalia.luna.usecase

import com.augustsdk.device.core.model.DeviceId
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.capability.LockCapability
import javax.inject.Inject

/** Factory-resets a connected lock over Bluetooth, as LockFactoryResetActivity does; throws when it can't. */
class LockFactoryResetUseCase @Inject constructor() {
    /** HARD: the lock itself must be reset over Bluetooth. */
    enum class Mode { HARD }

    fun execute(deviceId: DeviceId, capabilities: LockCapability, mode: Mode, resetHostHardware: Boolean) {
        val lock = Lock.getFromDB(deviceId.id) ?: throw IllegalStateException("Unknown lock $deviceId")
        check(lock.sendBleFactoryReset(true, resetHostHardware).blockingGet()) { "Lock $deviceId not reset" }
    }
}
