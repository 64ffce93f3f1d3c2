package com.bradalia.luna.repository

import com.bradalia.luna.database.dao.DeviceCapabilityDao
import com.bradalia.luna.model.Lock
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.ui.settings.LockFactoryResetActivity
import com.bradalia.luna.utils.ServerResult
import javax.inject.Inject

/** Locks as the server describes them now (stored on the way), else as last stored. */
class LockRepository @Inject constructor() {

    fun getLock(lockId: String?): Lock? {
        lockId ?: return null
        return runCatching { AugustAPIClient.getLock(lockId).blockingGet() }.getOrElse { Lock.getFromDB(lockId) }
    }

    /** The stored lock, with the capabilities the phone keeps for it (read from the cache: this runs on the main thread). */
    fun findLock(lockId: String): Lock? =
        Lock.getFromDB(lockId)?.apply { capabilities = DeviceCapabilityDao.capabilityCache[serial]?.lockCapability }

    /** Tells the server the lock was factory reset. */
    fun resetOnServer(lockId: String): ServerResult =
        runCatching { AugustAPIClient.resetLock(Lock.getFromDB(lockId)).blockingGet() }
            .fold({ ServerResult.ServerSuccess }, { ServerResult.ServerError(it) })

    /** Deletes what the phone keeps of the lock, as its factory reset does. */
    fun removeLocal(lock: Lock) = LockFactoryResetActivity.removeLocal(lock)
}
