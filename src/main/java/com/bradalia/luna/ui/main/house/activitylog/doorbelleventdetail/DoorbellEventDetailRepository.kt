/*
 * Routes doorbell event detail lookups to one of two data sources and runs each call on the IO
 * dispatcher. Doorbells and doorbell events are read from the local source. DVR video URLs and
 * premium subscriptions are read from the remote source. One repository instance is created by
 * getInstance and kept in the companion object, so every caller shares the same pair of sources.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import androidx.core.util.Preconditions
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.premium.PremiumSubscription
import com.bradalia.luna.model.utility.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository that provides access to data sources for doorbell event details
 */
class DoorbellEventDetailRepository private constructor(
        doorbellEventDetailLocalDataSource: DoorbellEventDetailDataSource,
        doorbellEventDetailRemoteDataSource: DoorbellEventDetailDataSource
) : DoorbellEventDetailDataSource {

    private val localDataSource: DoorbellEventDetailDataSource =
            Preconditions.checkNotNull(doorbellEventDetailLocalDataSource)

    private val remoteDataSource: DoorbellEventDetailDataSource =
            Preconditions.checkNotNull(doorbellEventDetailRemoteDataSource)

    /**
     * Switching to Dispatchers.IO lets callers on the main thread suspend instead of blocking, and
     * a null from the local source is returned to the caller as it is.
     */
    override suspend fun getDoorbell(doorbellId: String): Doorbell? = withContext(Dispatchers.IO) {
        localDataSource.getDoorbell(doorbellId)
    }


    override suspend fun getDoorbellDvrUrl(doorbellId: String, dvrId: String): DvrVideoEvent?
            = withContext(Dispatchers.IO) {
        remoteDataSource.getDoorbellDvrUrl(doorbellId, dvrId)
    }

    override suspend fun getDoorbellEvent(activityId: String): Event.DoorbellEvent?
            = withContext(Dispatchers.IO) {
        localDataSource.getDoorbellEvent(activityId)
    }

    override suspend fun getSubscriptions(): List<PremiumSubscription>? = withContext(Dispatchers.IO) {
        remoteDataSource.getSubscriptions()
    }

    companion object {
        /**
         * Holds the single repository. It is null until the first getInstance call.
         */
        private var instance: DoorbellEventDetailRepository? = null

        /**
         * Only the data sources given on the first call are kept. Later calls return the existing
         * instance and ignore their arguments, so swapping sources afterwards has no effect.
         */
        fun getInstance(doorbellEventDetailLocalDataSource: DoorbellEventDetailDataSource,
                        doorbellEventDetailRemoteDataSource: DoorbellEventDetailDataSource): DoorbellEventDetailRepository {
            if (instance == null) {
                instance = DoorbellEventDetailRepository(
                        doorbellEventDetailLocalDataSource,
                        doorbellEventDetailRemoteDataSource)
            }
            return instance!!
        }
    }
}
