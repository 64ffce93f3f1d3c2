/*
 * Keeps the Paho client's persisted MQTT state in memory only, in a SimpleArrayMap that open()
 * creates. Calling any other method before open() throws, because the map is lateinit. Both
 * clear() and close() only empty the map, so a later put works without reopening. keys() copies
 * the keys when called, so later put or remove calls do not change an enumeration already handed
 * out.
 */
package com.bradalia.luna.network.dataStream.mqtt

import androidx.collection.SimpleArrayMap
import java.util.Enumeration
import org.eclipse.paho.client.mqttv3.MqttClientPersistence
import org.eclipse.paho.client.mqttv3.MqttPersistable

class ArrayMapMemoryPersistence : MqttClientPersistence {
    lateinit var map: SimpleArrayMap<String, MqttPersistable>

    override fun clear() {
        close()
    }

    override fun close() {
        map.clear()
    }

    override fun containsKey(key: String): Boolean {
        return map.containsKey(key)
    }

    override fun get(key: String): MqttPersistable? {
        return map[key]
    }

    override fun keys(): Enumeration<Any> {
        val keys = (0 until map.size())
            .map { map.keyAt(it) }
            .iterator()

        return object : Enumeration<Any> {
            override fun hasMoreElements(): Boolean {
                return keys.hasNext()
            }

            override fun nextElement(): Any {
                return keys.next()
            }

        }
    }

    override fun open(clientId: String, serverURI: String) {
        map = SimpleArrayMap()
    }

    override fun put(key: String, value: MqttPersistable) {
        map.put(key, value)
    }

    override fun remove(key: String) {
        map.remove(key)
    }

}
