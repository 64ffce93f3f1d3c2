/*
 * Holds an access-credential record. Gson maps JSON keys onto the private fields, and the class
 * can also travel through an Android Parcel. writeToParcel and the Parcel constructor handle the
 * same fields in the same order: ten strings, a nested TimeWindow, the createdAt and updatedAt
 * times, then lockPinId. Both date-times go through ParcelDateTimes with an ISO formatter on each
 * side. CREATOR only delegates to the Parcel constructor, so changing either side's order corrupts
 * every field that follows.
 */
package com.bradalia.luna.orchestra.util.model.impl

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.orchestra.util.model.intf.AccessCredential
import com.bradalia.luna.orchestra.util.model.intf.TimeWindow
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import com.google.gson.annotations.SerializedName

class AccessCredentialImpl : Parcelable, AccessCredential {
    @SerializedName("_id")
    private var id: String? = null

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("credentialID")
    private var credentialId: String? = null

    @SerializedName("accessID")
    private var accessId: String? = null

    @SerializedName("serviceAgentID")
    private var serviceAgentId: String? = null

    @SerializedName("publicKey")
    private var publicKey: String? = null

    @SerializedName("grantToken")
    private var grantToken: String? = null

    @SerializedName("serviceProviderID")
    private var serviceProviderId: String? = null

    /**
     * Travels as a nested Parcelable and may be null.
     */
    @SerializedName("accessTimeWindow")
    private var accessTimeWindow: TimeWindow? = null

    @SerializedName("pinTransactionID")
    private var pinTransactionId: String? = null

    @SerializedName("accessDescription")
    private var accessDescription: String? = null

    /**
     * DateTime is not Parcelable. Both times go through ParcelDateTimes with the same ISO
     * formatter when written and when read.
     */
    @SerializedName("createdAt")
    private var createdAt: DateTime? = null

    @SerializedName("updatedAt")
    private var updatedAt: DateTime? = null

    @SerializedName("lockPinID")
    private var lockPinId: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is the parcel format. Adding a field means adding it at the same position here and in
     * the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must be the same formatter the Parcel constructor builds, or the date-time text may not
        // read back.
        val f = ISODateTimeFormat.dateTime()
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(credentialId)
        parcel.writeString(accessId)
        parcel.writeString(serviceAgentId)
        parcel.writeString(publicKey)
        parcel.writeString(grantToken)
        parcel.writeString(serviceProviderId)
        // writeParcelable records a null marker for a missing window, and readParcelable then
        // returns null.
        parcel.writeParcelable(accessTimeWindow, flags)
        parcel.writeString(pinTransactionId)
        parcel.writeString(accessDescription)
        ParcelDateTimes.writeDateTime(parcel, createdAt, f)
        ParcelDateTimes.writeDateTime(parcel, updatedAt, f)
        parcel.writeString(lockPinId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccessCredentialImpl> =
            object : Parcelable.Creator<AccessCredentialImpl> {
                override fun createFromParcel(parcel: Parcel): AccessCredentialImpl {
                    return AccessCredentialImpl(parcel)
                }

                override fun newArray(size: Int): Array<AccessCredentialImpl?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Leaves every field null; the Parcel constructor calls it before filling fields.
     */
    constructor()

    constructor(parcel: Parcel) : this() {
        val f = ISODateTimeFormat.dateTime()
        id = parcel.readString()
        status = parcel.readString()
        credentialId = parcel.readString()
        accessId = parcel.readString()
        serviceAgentId = parcel.readString()
        publicKey = parcel.readString()
        grantToken = parcel.readString()
        serviceProviderId = parcel.readString()
        // The loader of the TimeWindow interface is used to find whatever concrete class was
        // written.
        accessTimeWindow = parcel.readParcelable(TimeWindow::class.java.classLoader)
        pinTransactionId = parcel.readString()
        accessDescription = parcel.readString()
        createdAt = ParcelDateTimes.readDateTime(parcel, f)
        updatedAt = ParcelDateTimes.readDateTime(parcel, f)
        lockPinId = parcel.readString()
    }


}
