/*
 * Sends a Payload as an ordered broadcast and acts as that broadcast's final result receiver,
 * telling mCallback whether any OrihsNotificationBroadcastReceiver handled it. send starts the
 * broadcast with result code RESULT_OK, each receiver may change that code, and onReceive here
 * runs after all of them with the resulting code.
 */
package com.bradalia.luna.system.notifications.handler.v3.orihs

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bradalia.luna.system.notifications.handler.v3.Payload
import org.slf4j.LoggerFactory
import org.slf4j.Logger

class OrihsNotificationReceivedBroadcastManager(
    private val mCallback: (
        context: Context,
        intent: Intent,
        message: Payload,
        handled: Boolean,
    ) -> Unit,
) :
    BroadcastReceiver() {

    companion object {
        val ACTION_ORIHS_NOTIFICATION_RECEIVED = "com.luna.notification.ACTION_ORIHS_NOTIFICATION_RECEIVED"
        val EXTRA_PAYLOAD = "payload"

        private val logger: Logger = LoggerFactory.getLogger(OrihsNotificationReceivedBroadcastManager::class.java.simpleName)
    }

    fun send(context: Context, message: Payload) {
        val intent = Intent(ACTION_ORIHS_NOTIFICATION_RECEIVED).putExtra(EXTRA_PAYLOAD, message)
        // No permission and no scheduler are given, and this instance is passed as the result
        // receiver, so it gets the final result without being registered itself.
        context.sendOrderedBroadcast(intent, null, this, null, Activity.RESULT_OK, null, null)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val payload = intent.getParcelableExtra<Payload>(EXTRA_PAYLOAD)

        if (payload != null) {
            // Receivers change the initial result code when they handle the message
            val handled = resultCode != Activity.RESULT_OK
            logger.info("Message was${if (handled) "" else " not"} handled")
            // E.g. with no receiver registered the code stays RESULT_OK (-1), so the callback gets
            // handled = false.
            mCallback(context, intent, payload, handled)
        } else {
            logger.warn("Payload is not present.  Something must have happened, but what...please revise.")
        }
    }
}
