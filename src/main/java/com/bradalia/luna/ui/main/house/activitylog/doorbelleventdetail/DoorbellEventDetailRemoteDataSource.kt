/*
 * Fetches subscriptions and DVR video details from the HTTP API client, running each blocking call
 * on the IO dispatcher so suspending callers are not blocked. Doorbell and event lookups throw.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.premium.PremiumSubscription
import com.bradalia.luna.model.utility.Event
import com.bradalia.luna.network.http.AugustAPIClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoorbellEventDetailRemoteDataSource private constructor() : DoorbellEventDetailDataSource {

    companion object {
        val instance = DoorbellEventDetailRemoteDataSource()
    }


    override suspend fun getDoorbell(deviceID: String): Doorbell? {
        return withContext(Dispatchers.IO) {
            throw UnsupportedOperationException()
        }
    }

    override suspend fun getDoorbellEvent(doorbellEventId: String): Event.DoorbellEvent? {
        return withContext(Dispatchers.IO) {
            throw UnsupportedOperationException()
        }
    }

    /**
     * The return type is narrowed to a non-null list. blockingGet waits on the IO thread for the
     * single result and rethrows any failure to the caller.
     */
    override suspend fun getSubscriptions(): List<PremiumSubscription> {
        return withContext(Dispatchers.IO) {
            AugustAPIClient.getSubscriptions().blockingGet()
        }
    }

    /**
     * Follows the same pattern: a failed request surfaces as an exception rather than null.
     */
    override suspend fun getDoorbellDvrUrl(doorbellId: String, dvrId: String): DvrVideoEvent {
        return withContext(Dispatchers.IO) {
            AugustAPIClient.getDoorbellDvrUrl(doorbellId, dvrId).blockingGet()
        }
    }

}
