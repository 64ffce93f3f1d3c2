/*
 * Logs the sync state carried by each SYNC_STATE_CHANGED broadcast, rejecting any other action.
 * The state arrives as an ordinal, so it is only meaningful while SyncState's declaration order
 * matches the sender's.
 */
package com.bradalia.luna.db.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DebugSyncStateChangeBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(DebugSyncStateChangeBroadcastReceiver::class.java.simpleName)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        if (action != "com.bradalia.base.action.SYNC_STATE_CHANGED") {
            logger.warn("Wrong action received: $action")
            return
        }
        logger.debug("Received broadcast")

        val syncStates = SyncState.values()
        // A missing extra reads as -1, and any value outside the SyncState index range is logged
        // as an error rather than indexed.
        val stateOrdinal = intent.getIntExtra("syncState", -1)

        if (stateOrdinal < 0 || syncStates.size <= stateOrdinal) {
            logger.error("No such SyncState found $stateOrdinal")
            return
        } else {
            logger.info("Sync state changed: {}", syncStates[stateOrdinal])
        }
    }
}
