package com.bradalia.luna.orchestra.util.model.intf

import android.os.Parcelable
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus
import org.joda.time.DateTime

/** A service provider's request for access to one of the user's locks. */
interface AccessRequest : Parcelable {
    val status: AccessRequestStatus
    val lockId: String?
    fun getLockLocation(): String?
    fun getValidUntil(): DateTime?
    fun getService(): ServiceProvider?
    fun getAccessTimeWindow(): TimeWindow?
    fun getAccessId(): String

    /** The access this request gives to its lock. */
    fun accessStatus(): AccessRequestStatus = status
}
