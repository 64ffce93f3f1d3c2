/*
 * Describes the doorbell, event, subscription and DVR video lookups the detail screen needs, each
 * as a suspending call whose result may be null.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.premium.PremiumSubscription
import com.bradalia.luna.model.utility.Event

interface DoorbellEventDetailDataSource {
    suspend fun getDoorbell(deviceID: String): Doorbell?
    suspend fun getDoorbellEvent(doorbellEventId: String): Event.DoorbellEvent?
    suspend fun getSubscriptions(): List<PremiumSubscription>?
    suspend fun getDoorbellDvrUrl(doorbellId: String, dvrId: String): DvrVideoEvent?
}
