package com.bradalia.luna.repository

import com.bradalia.luna.model.Lock
import com.bradalia.luna.network.http.AugustAPIClient
import javax.inject.Inject

/** Locks as the server describes them now (stored on the way), else as last stored. */
class LockRepository @Inject constructor() {

    fun getLock(lockId: String?): Lock? {
        lockId ?: return null
        return runCatching { AugustAPIClient.getLock(lockId).blockingGet() }.getOrElse { Lock.getFromDB(lockId) }
    }
}
