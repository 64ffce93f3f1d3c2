/*
 * Receives the in-app ordered broadcast sent by OrihsNotificationReceivedBroadcastManager, takes
 * its Payload extra and passes it to mListener. When the listener returns true, it changes the
 * broadcast's result code so the sender's final receiver reports the message as handled.
 * Registration follows the observed lifecycle: it registers on ON_START and unregisters on
 * ON_STOP, so it only takes messages while the owner is started.
 */
package com.bradalia.luna.system.notifications.handler.v3.orihs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bradalia.luna.system.notifications.handler.v3.Payload
import org.slf4j.LoggerFactory
import org.slf4j.Logger

class OrihsNotificationBroadcastReceiver(
    private val mContext: Context,
    val mListener: (context: Context, message: Payload) -> Boolean,
) : BroadcastReceiver(), LifecycleEventObserver {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(OrihsNotificationBroadcastReceiver::class.java.simpleName)
    }

    /**
     * Registered as not exported, so it only gets broadcasts sent from this app; register and
     * unregister must be called in pairs, because Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    fun register(): Intent? {
        return ContextCompat.registerReceiver(
            mContext,
            this,
            IntentFilter(OrihsNotificationReceivedBroadcastManager.ACTION_ORIHS_NOTIFICATION_RECEIVED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    fun unregister() {
        mContext.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val payload = intent.getParcelableExtra<Payload>(OrihsNotificationReceivedBroadcastManager.EXTRA_PAYLOAD)
        if (payload != null) {
            val happened = mListener(context, payload)
            if (happened) {
                logger.info("Message handled")
                // A result code other than the initial RESULT_OK tells the sender the message was handled
                setResultCode(0)
            } else {
                logger.info("Message not handled")
            }
        } else {
            logger.warn("Payload is not present.  Please revise.")
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                logger.debug("stage changed to ${event.name}; registering")
                register()
            }

            Lifecycle.Event.ON_STOP -> {
                logger.debug("stage changed to ${event.name}; unregistering")
                unregister()
            }

            else -> logger.debug("stage changed to ${event.name}; Ignoring")
        }
    }
}
