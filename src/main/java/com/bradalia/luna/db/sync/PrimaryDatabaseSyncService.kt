/*
 * Runs a full sync on a dedicated handler thread and keeps a SyncState that is pushed to bound
 * SyncCallback clients and to a permission-protected broadcast. Requests come through
 * onStartCommand, keyed by their startId, or through the binder, which marks its request with -1.
 * The AtomicIntegers in commandStartIds admit one run per command at a time. After a run, the
 * command thread clears that slot and queues an internal -1 message that returns the state to
 * IDLE. For started requests it also queues a -2 message that stops the service for that startId.
 */
package com.bradalia.luna.db.sync

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Process
import android.os.RemoteCallbackList
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.runBlocking
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Starting this service will run full-sync if it is not being run at the moment.
 *
 * Clients should register a [SyncCallback] via binding to this service in order to receive
 * callbacks for sync state changes.
 *
 * This service will also broadcast sync state changes to
 * [com.bradalia.base.action.SYNC_STATE_CHANGED].  This broadcast is secured to receivers of
 * [com.bradalia.base.permission.RECEIVE_SYNC_STATE_CHANGES].
 */
class PrimaryDatabaseSyncService : Service() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(PrimaryDatabaseSyncService::class.java.simpleName)
    }

    /**
     * Set when a start request is refused because a run is in progress; the next -1 message clears
     * it and stops the service.
     */
    private var alreadySubmitted = false
    private lateinit var syncManager: SyncManager
    private lateinit var callbackHandlerThread: HandlerThread
    private lateinit var callbackHandler: Handler
    private lateinit var commandRunnerHandlerThread: HandlerThread
    private lateinit var commandRunnerHandler: Handler
    private val callbacks = RemoteCallbackList<SyncCallback>()
    private val syncState = StateHolder(SyncState.IDLE)
    /**
     * Fair lock guarding slot changes in commandStartIds, alreadySubmitted and the queuing or
     * removal of internal messages, so a submission cannot interleave with the post-run reset.
     */
    private val lock: Lock = ReentrantLock(true)
    private val pendingCount = AtomicInteger(0)
    /**
     * Slot per command: 0 means idle, -1 a run requested over the binder, and a positive value the
     * startId of a run requested by onStartCommand. Only FULL_SYNC has a slot, so any other
     * command goes to reportUnavailableCommand.
     */
    private val commandStartIds = mapOf(
        SyncCommand.FULL_SYNC to AtomicInteger(0),
    )

    /**
     * Receives changes through the subscription made in onCreate; posting moves client delivery
     * onto the callback thread so the command thread is not held up by clients.
     */
    private fun onSyncStateChanged(syncState: SyncState) {
        callbackHandler.post { broadcastSyncState(syncState) }
    }

    private fun broadcastSyncState(syncState: SyncState) {
        // The list is a snapshot between beginBroadcast and finishBroadcast, and finally keeps
        // that pair balanced. A failing callback is logged and skipped so the rest still receive
        // the state.
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0 until count) {
                val callback = callbacks.getBroadcastItem(i)
                try {
                    callback.onSyncStateChanged(syncState.ordinal, Bundle.EMPTY)
                } catch (e: Exception) {
                    logger.error("Failed on callback $callback with syncState $syncState", e)
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }

        // Only holders of the named permission receive this, and they decode the state from its
        // ordinal.
        sendBroadcast(Intent("com.bradalia.base.action.SYNC_STATE_CHANGED")
                          .putExtra("syncState", syncState.ordinal),
                      "com.bradalia.base.permission.RECEIVE_SYNC_STATE_CHANGES")
    }

    private fun reportUnavailableCommand(command: SyncCommand) {
        val message = "Command [$command] is not an available command.  " +
                       "Did you forget to add it to the map?"
        logger.error(message)
        // Stops the whole service, not just the request that named the command.
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder {
        logger.debug("bind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        callbackHandlerThread = HandlerThread("PDSS-SyncCallback", Process.THREAD_PRIORITY_FOREGROUND)
        callbackHandlerThread.start()
        callbackHandler = Handler(callbackHandlerThread.looper)

        commandRunnerHandlerThread = HandlerThread("PDSS-CmdRunner", Process.THREAD_PRIORITY_FOREGROUND)
        commandRunnerHandlerThread.start()
        // Every message on this thread goes through CommandHandlerCallback, so syncs run one after
        // another here.
        commandRunnerHandler = Handler(commandRunnerHandlerThread.looper, CommandHandlerCallback())

        syncManager = SyncManager()

        syncState.subscribe(syncStateListener)

        logger.debug("created")
    }

    override fun onDestroy() {
        // quitSafely lets messages already due finish before the loop ends.
        callbackHandlerThread.quitSafely()
        commandRunnerHandlerThread.quitSafely()

        syncState.unsubscribe(syncStateListener)
        callbacks.kill()

        logger.debug("destroyed")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        val commands = SyncCommand.values()
        // The extra carries a SyncCommand ordinal; a missing extra reads as -1 and is rejected
        // like any out-of-range value.
        val commandOrdinal = intent.getIntExtra("command", -1)

        if (commandOrdinal < 0 || commands.size <= commandOrdinal) {
            logger.error("Command does not exist($commandOrdinal)")
            stopSelf()
            return Service.START_NOT_STICKY
        }

        val command = commands[commandOrdinal]
        logger.info("Received command [$command]")
        lock.withLock {
            val existingStartId = commandStartIds[command]
            if (existingStartId != null) {
                // For example, with startId 3 the slot goes from 0 to 3. After the run,
                // resetCommand matches 3 and clears the slot, and a -2 message calls
                // stopSelfResult(3).
                if (existingStartId.compareAndSet(0, startId)) {
                    logger.info("OK to submit (startId={})", startId)
                    commandRunnerHandler.obtainMessage(commandOrdinal, startId, 0)
                                        .sendToTarget()
                } else {
                    // A start that arrives during a run is not queued; it only asks for the
                    // service to stop once the current run reaches IDLE.
                    logger.info("Already submitted")
                    alreadySubmitted = true
                }
            } else {
                reportUnavailableCommand(command)
            }
        }

        return Service.START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent): Boolean {
        logger.debug("unbind")
        return super.onUnbind(intent)
    }

    private val binder: IBinder = object : ServiceStub.Stub() {
        override fun requestFullSyncBlocking(): Boolean {
            // submitFullSync takes the single permit before queuing, and resetCommand returns it
            // after the run, so the acquire below waits for the sync to finish. If submission is
            // refused, the permit is still free and false returns at once.
            val semaphore = Semaphore(1, true)
            val compute = submitFullSync(semaphore)
            semaphore.acquire()
            semaphore.release()
            return compute
        }
        override fun requestFullSync(): Boolean = submitFullSync()

        private fun submitFullSync(block: Semaphore? = null): Boolean = lock.withLock {
            val startId = commandStartIds[SyncCommand.FULL_SYNC]
            return@withLock if (startId != null) {
                // -1 marks a binder run; it has no startId, so no stop message follows it.
                if (startId.compareAndSet(0, -1)) {
                    logger.debug("binder: OK to submit")
                    // Removing a queued IDLE update lets the state pass from the finished run
                    // straight into this one without showing IDLE in between.
                    if (commandRunnerHandler.hasMessages(-1)) {
                        // Drop any pending reset message
                        commandRunnerHandler.removeMessages(-1)
                    }
                    // Taken before the message is sent so the handler cannot release the permit
                    // first.
                    block?.acquire()
                    commandRunnerHandler.obtainMessage(SyncCommand.FULL_SYNC.ordinal, -1, 0, block)
                        .sendToTarget()
                    true
                } else {
                    logger.debug("binder: NOT OK to submit command [${SyncCommand.FULL_SYNC}]")
                    false
                }
            } else {
                reportUnavailableCommand(SyncCommand.FULL_SYNC)
                false
            }
        }

        override fun getSyncState(): Int = syncState.get().ordinal

        override fun unregisterCallback(callback: SyncCallback) {
            if (callbacks.unregister(callback)) {
                logger.info("Unregistered Callback $callback")
            } else {
                logger.error("Callback was not registered to unregister: $callback")
            }
        }

        override fun registerCallback(callback: SyncCallback) {
            // The state is read before registering and delivered at the front of the callback
            // queue. The new client therefore gets it ahead of any broadcasts already queued, and
            // those will reach the client too since it is now registered.
            val state = syncState.get()
            if (callbacks.register(callback)) {
                logger.info("Registered Callback $callback")
                callbackHandler.postAtFrontOfQueue {
                    try {
                        callback.onSyncStateChanged(state.ordinal, Bundle.EMPTY)
                    } catch (e: Exception) {
                        logger.error("Failed on callback $callback with syncState $state", e)
                    }
                }
            } else {
                logger.error("Callback already registered: $callback")
            }
        }
    }

    /**
     * Set during construction, before onCreate subscribes it; the same reference is needed to
     * unsubscribe.
     */
    private val syncStateListener: (SyncState) -> Unit = ::onSyncStateChanged

    inner class CommandHandlerCallback : Handler.Callback {

        /**
         * Queues the -1 message with the run's arguments and, for started runs (arg1 > 0), a -2
         * message carrying the startId and command ordinal. Both go on this looper in that order,
         * so IDLE is set before the stop is asked for.
         */
        private fun forwardToCommandRunner(originalMsg: Message) {
            lock.withLock {
                // Drop any pending reset message
                if (commandRunnerHandler.hasMessages(-1)) {
                    commandRunnerHandler.removeMessages(-1)
                }

                commandRunnerHandler.obtainMessage(-1, originalMsg.arg1, originalMsg.arg2, originalMsg.obj)
                                    .sendToTarget()
                if (originalMsg.arg1 > 0) {
                    commandRunnerHandler.sendMessageDelayed(
                        commandRunnerHandler.obtainMessage(-2, originalMsg.arg1, originalMsg.what, originalMsg.obj),
                        0L
                    )
                }
            }
        }

        /**
         * Clears the command's slot. A binder run stored -1, so the first compare succeeds and the
         * waiting caller's semaphore, if any, is released. A started run stored its startId, which
         * the second compare matches. Any other value is logged and left in place.
         */
        private fun resetCommand(msg: Message) {
            val startId = msg.arg1
            val command = SyncCommand.values()[msg.what]
            val commandStartId = commandStartIds[command]!!
            if (commandStartId.compareAndSet(-1, 0)) {
                if (msg.obj is Semaphore) {
                    (msg.obj as Semaphore).release()
                    logger.info("Blocking semaphore released")
                }
                logger.info("Command [$command] reset unneeded (startId=$startId)")
            } else if (commandStartId.compareAndSet(startId, 0)) {
                logger.info("Command [$command] reset (startId=$startId)")
            } else {
                val storedId = commandStartId.get()
                logger.error("Command [$command] not reset (startId=$startId, stored=$storedId)")
            }
        }

        /**
         * @param msg A [Message][android.os.Message] object
         * @return True if no further handling is desired
         */
        override fun handleMessage(msg: Message): Boolean {
            logger.debug("msg = {}", msg)
            return when {
                // stopSelfResult stops the service only if this startId is the latest it received,
                // so a newer start keeps it running.
                msg.what == -2          -> {
                    lock.withLock {
                        val startId = msg.arg1
                        val command = SyncCommand.values()[msg.arg2]
                        logger.info("Stopping self from command [$command]")
                        val stopSelfResult = stopSelfResult(startId)
                        logger.info("stop service ${if (stopSelfResult) "" else "not "}initiated")
                    }
                    true
                }
                msg.what == -1          -> {
                    syncState.update(SyncState.IDLE)
                    lock.withLock {
                        if(alreadySubmitted) {
                            alreadySubmitted = false
                            stopSelf()
                        }
                    }
                    true
                }
                // Blocks this thread for the whole sync. The slot is cleared only afterwards, so
                // requests made during the run are refused rather than queued.
                msg.what == SyncCommand.FULL_SYNC.ordinal -> {
                    syncState.update(SyncState.FULL_SYNC_STARTED)
                    runBlocking { syncManager.fullSync() }
                    syncState.update(SyncState.FULL_SYNC_COMPLETED)
                    resetCommand(msg)
                    forwardToCommandRunner(msg)
                    true
                }
                else                    -> false
            }
        }
    }
}
