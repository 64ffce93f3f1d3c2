package com.bradalia.luna.repository

import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.intermediary.LockData
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.utils.ServerResult
import javax.inject.Inject

/** Locks as the server describes them now (stored on the way), else as last stored. */
class LockRepository @Inject constructor() {

    fun getLock(lockId: String?): Lock? {
        lockId ?: return null
        return runCatching { AugustAPIClient.getLock(lockId).blockingGet() }.getOrElse { Lock.getFromDB(lockId) }
    }

    /** The stored lock. */
    fun findLock(lockId: String): Lock? = Lock.getFromDB(lockId)

    /** Tells the server the lock was factory reset. */
    fun resetOnServer(lockId: String): ServerResult =
        runCatching { AugustAPIClient.resetLock(Lock.getFromDB(lockId)).blockingGet() }
            .fold({ ServerResult.ServerSuccess }, { ServerResult.ServerError(it) })

    /** Deletes the stored lock row. */
    fun removeLocal(lock: Lock) {
        LockData(lock).delete()
    }
}
