/*
 * Schedules Paho's keep-alive checks on RxJava's computation scheduler. init() must supply the
 * client's ClientComms before start(), which schedules the first check after the keep-alive
 * interval. schedule() cancels any pending check first, so at most one check is ever waiting.
 */
package com.bradalia.luna.network.dataStream.mqtt

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.MqttPingSender
import org.eclipse.paho.client.mqttv3.internal.ClientComms

class MqttKeepAlive : MqttPingSender {

  internal lateinit var comms: ClientComms

  internal var timer: Disposable? = null

  override fun init(comms: ClientComms?) {
    if (comms == null) {
      throw IllegalArgumentException("ClientComms cannot be null.")
    }
    this.comms = comms
  }


  override fun schedule(delayInMilliseconds: Long) {
    stop()

    timer = Schedulers.computation().scheduleDirect({
      // After each check, Paho calls schedule() again with the next delay.
      comms.checkForActivity()
    }, delayInMilliseconds, TimeUnit.MILLISECONDS)
  }

  override fun start() {
    schedule(comms.keepAlive)
  }

  override fun stop() {
    timer?.dispose()
    timer = null
  }

}
