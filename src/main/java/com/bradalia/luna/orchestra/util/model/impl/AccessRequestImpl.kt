/*
 * Holds one access request as received from JSON through Gson names. The AccessRequest getters
 * expose it, and it passes through Parcels. writeToParcel writes the fields in a fixed order, and
 * CREATOR reads them back in that order to call the primary constructor. The status uses
 * AccessRequestStatus's own parcel form, date-times go as Serializable, and credentials as a
 * presence flag, a count and then each element.
 */
package com.bradalia.luna.orchestra.util.model.impl

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.orchestra.util.model.intf.AccessCredential
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.util.model.intf.ServiceProvider
import com.bradalia.luna.orchestra.util.model.intf.TimeWindow
import org.joda.time.DateTime
import com.google.gson.annotations.SerializedName

/**
 * id and accessId are non-null here, and CREATOR enforces that with !!, so a parcel holding null
 * for either throws on read. Gson does not enforce Kotlin nullability, so a JSON object missing
 * them can still yield nulls.
 */
class AccessRequestImpl(
    @SerializedName("_id")
    private val id: String,
    @SerializedName("status")
    override val status: AccessRequestStatus,
    @SerializedName("accessID")
    private val accessId: String,
    @SerializedName("customerID")
    private val customerId: String?,
    @SerializedName("accessTimeWindow")
    private val accessTimeWindow: TimeWindow?,
    @SerializedName("validUntil")
    private val validUntil: DateTime?,
    @SerializedName("service")
    private val service: ServiceProvider?,
    @SerializedName("createdAt")
    private val createdAt: DateTime?,
    @SerializedName("updatedAt")
    private val updatedAt: DateTime?,
    @SerializedName("expireAt")
    private val expireAt: DateTime?,
    @SerializedName("lockID")
    override val lockId: String?,
    @SerializedName("lockLocation")
    private val lockLocation: String?,
    @SerializedName("credentials")
    private val credentials: List<AccessCredential>?,
) : Parcelable, AccessRequest {
    override fun getLockLocation(): String? {
        return lockLocation
    }

    override fun getValidUntil(): DateTime? {
        return validUntil
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getService(): ServiceProvider? {
        return service
    }

    override fun getAccessTimeWindow(): TimeWindow? {
        return accessTimeWindow
    }

    override fun getAccessId(): String {
        return accessId
    }
    /**
     * Order must match createFromParcel field for field; a mismatch shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Written inline with no class marker, so the reader must call AccessRequestStatus.CREATOR
        // directly rather than readParcelable.
        status.writeToParcel(dest, flags)
        dest.writeString(accessId)
        dest.writeString(customerId)
        dest.writeParcelable(accessTimeWindow, flags)
        // A null DateTime is written as a null Serializable and read back as null, which the
        // DateTime? cast accepts.
        dest.writeSerializable(validUntil)
        dest.writeParcelable(service, flags)
        dest.writeSerializable(createdAt)
        dest.writeSerializable(updatedAt)
        dest.writeSerializable(expireAt)
        dest.writeString(lockId)
        dest.writeString(lockLocation)
        // Credential encoding: null gives [0]; an empty list gives [1, 0]; two credentials give
        // [1, 2, c1, c2]. The flag keeps null apart from empty.
        if (credentials == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(credentials.size)
            for (aCredential in credentials) {
                dest.writeParcelable(aCredential, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccessRequestImpl> = object : Parcelable.Creator<AccessRequestImpl> {
            override fun createFromParcel(source: Parcel): AccessRequestImpl {
                // Throws NullPointerException if the parcel held null here.
                val id = source.readString()!!
                val status = AccessRequestStatus.CREATOR.createFromParcel(source)
                val accessId = source.readString()!!
                val customerId = source.readString()
                val accessTimeWindow = source.readParcelable<TimeWindow>(AccessRequestImpl::class.java.classLoader)
                val validUntil = source.readSerializable() as DateTime?
                val serviceProvider = source.readParcelable<ServiceProvider>(AccessRequestImpl::class.java.classLoader)
                val createdAt = source.readSerializable() as DateTime?
                val updatedAt = source.readSerializable() as DateTime?
                val expireAt = source.readSerializable() as DateTime?
                val lockId = source.readString()
                val lockLocation = source.readString()
                val credentials: MutableList<AccessCredential>?
                
                if (source.readInt() != 0) {
                    val size = source.readInt()
                    // Presized to the stored count. A count of 0 yields an empty list, not null.
                    credentials = ArrayList(size)
                    repeat(size) {
                        // Each element must come back non-null; a null entry throws here.
                        credentials.add(source.readParcelable<AccessCredential>(AccessRequestImpl::class.java.classLoader)!!)
                    }
                } else {
                    credentials = null
                }
                // Named arguments tie each value to its constructor parameter whatever the read
                // order, but the reads above must still follow the write order.
                return AccessRequestImpl(
                    id = id,
                    status = status,
                    accessId = accessId,
                    customerId = customerId,
                    accessTimeWindow = accessTimeWindow,
                    validUntil = validUntil,
                    service = serviceProvider,
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    expireAt = expireAt,
                    lockId = lockId,
                    lockLocation = lockLocation,
                    credentials = credentials
                )
            }

            override fun newArray(size: Int): Array<AccessRequestImpl?> {
                return arrayOfNulls(size)
            }
        }
    }

}
