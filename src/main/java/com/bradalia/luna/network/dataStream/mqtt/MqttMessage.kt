/*
 * Pairs a channel with a Paho message, decoding its payload once as UTF-8 text.
 */
package com.bradalia.luna.network.dataStream.mqtt

data class MqttMessage(
    val channel: String,
    internal val pahoMessage: org.eclipse.paho.client.mqttv3.MqttMessage,
) {
    val payload: String = pahoMessage.payload.toString(Charsets.UTF_8)
}
