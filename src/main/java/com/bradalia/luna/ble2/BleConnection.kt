package com.bradalia.luna.ble2

import com.bradalia.luna.model.Lock

/** A lock's Bluetooth connection, dropped at once when disconnected. */
class BleConnection(private val lock: Lock) {
    fun disconnect() = lock.closeBLConnection(0)
}
