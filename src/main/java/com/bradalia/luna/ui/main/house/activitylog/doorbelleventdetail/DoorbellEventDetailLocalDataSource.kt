/*
 * Reads doorbells and doorbell events from the local database through one shared instance.
 * Subscription and DVR lookups throw here, so callers must get those elsewhere.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.premium.PremiumSubscription
import com.bradalia.luna.model.utility.Event

class DoorbellEventDetailLocalDataSource private constructor() : DoorbellEventDetailDataSource {

    companion object {
        /**
         * The private constructor leaves this as the only instance, and it is created when the
         * companion is first accessed.
         */
        val instance = DoorbellEventDetailLocalDataSource()
    }

    override suspend fun getDoorbell(deviceID: String): Doorbell? {
        return Doorbell.getFromDB(deviceID)
    }

    override suspend fun getDoorbellEvent(doorbellEventId: String): Event.DoorbellEvent? {
        return Event.getFromDB(doorbellEventId)
    }

    override suspend fun getSubscriptions(): List<PremiumSubscription>? {
        throw UnsupportedOperationException()
    }

    override suspend fun getDoorbellDvrUrl(doorbellId: String, dvrId: String): DvrVideoEvent? {
        throw UnsupportedOperationException()
    }

}
