/*
 * Describes a data stream channel by name, protocol and optional protocol URL; Protocol converts
 * to and from lowercase text.
 */
package com.bradalia.luna.network.dataStream

import java.util.Locale

interface DataStreamChannel {
    val channel: String
    val protocol: Protocol
    val protocolURL: String?

    enum class Protocol {
        PUBNUB,
        MQTT;

        companion object {
            @JvmStatic
            fun fromString(str: String?): Protocol {
                // Null or unmatched text, such as "amqp", yields PUBNUB.
                return when (str?.lowercase(Locale.getDefault())) {
                    "mqtt" -> MQTT
                    else -> PUBNUB
                }
            }
        }

            // MQTT prints as "mqtt", which fromString maps back to MQTT.
            override fun toString(): String {
                return super.toString().lowercase(Locale.getDefault())
            }
    }
}
