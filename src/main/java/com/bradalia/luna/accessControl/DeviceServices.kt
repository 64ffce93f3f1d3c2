package com.bradalia.luna.accessControl

import com.augustsdk.device.communication.exception.DeviceConnectionException
import com.augustsdk.device.core.model.Capability
import com.augustsdk.device.core.model.DeviceId
import com.bradalia.luna.model.Lock
import com.bradalia.luna.utils.Outcome
import kotlin.reflect.KClass
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** The app's stored locks, by device id. */
class DeviceDataProvider {
    fun getLock(deviceId: DeviceId): Lock? = Lock.getFromDB(deviceId.id)
}

/** A lock and what it can do: its keypad takes PINs of 4 to 8 digits. */
class Device(val lock: Lock?) {
    fun <C : Capability> getCapability(type: Class<C>): C? =
        if (lock != null && type == Capability.PinLength::class.java) type.cast(Capability.PinLength(4, 8)) else null
}

fun DeviceDataProvider.getDevice(deviceId: DeviceId) = Device(getLock(deviceId))

/** Names a part of a device connection by its class. */
class ComponentKey<T : Any>(val type: KClass<T>) {
    companion object {
        fun <T : Any> of(type: KClass<T>) = ComponentKey(type)
    }
}

class DeviceConnectionService {
    fun connect(deviceId: DeviceId) = DeviceConnection(deviceId)
}

class DeviceConnection(private val deviceId: DeviceId) {
    fun component(key: ComponentKey<*>): Any = when (key.type) {
        BleConnector::class -> BleConnector(deviceId)
        else -> throw IllegalArgumentException("no component ${key.type}")
    }
}

/** Opens the lock's Bluetooth connection; the manager answers on the main thread, so nothing waits on a worker. */
class BleConnector(private val deviceId: DeviceId) {
    suspend fun connect(): Outcome<DeviceConnectionException, Lock> {
        val lock = Lock.getFromDB(deviceId.id) ?: return Outcome.failure(DeviceConnectionException("no lock ${deviceId.id}"))
        return suspendCancellableCoroutine { done ->
            val connecting = lock.getBluetoothConnectionOnce(null).subscribe({ done.resume(Outcome.success(it)) }) { e ->
                org.slf4j.LoggerFactory.getLogger(BleConnector::class.java).warn("could not connect to {}", deviceId.id, e)
                done.resume(Outcome.failure(DeviceConnectionException(e.message, e)))
            }
            done.invokeOnCancellation { connecting.dispose() }
        }
    }
}
