/*
 * Carries a bridge's id and raw status string, derives a three-valued connection state from that
 * string, and passes the pair through Parcels. fromBridge only ever produces "online" or
 * "offline", while the constructor accepts any status, and unrecognized ones map to UNKNOWN. The
 * creator reads id and then status, in the order writeToParcel writes them.
 */
package com.bradalia.luna.orchestra.util.simplified

import android.os.Parcel
import android.os.Parcelable

import com.bradalia.luna.model.Bridge

/**
 * Simple class holding the id and status of a Bridge
 */
class BridgeInfo(val id: String, val status: String) : Parcelable {
    val connectionState: ConnectionState
        get() {
            // The match is exact and case-sensitive, so a status of "Online" gives UNKNOWN.
            return if (status == "online") {
                ConnectionState.ONLINE
            } else if (status == "offline") {
                ConnectionState.OFFLINE
            } else {
                ConnectionState.UNKNOWN
            }
        }
    /**
     * Both OFFLINE and UNKNOWN give false.
     */
    val isOnline: Boolean
        get() = connectionState == ConnectionState.ONLINE

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(status)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BridgeInfo) return false

        val that = other

        // Two instances are equal only when both id and status match, and hashCode combines the
        // same two fields.
        return if (id != that.id) false else status == that.status
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        return "BridgeInfo(id=" + id +
                ", status=" + status +
                ")"
    }

    /**
     * ENUM describing the Bridge Connectivity status
     * see [BridgeStatus]
     */
    enum class ConnectionState {
        ONLINE,
        OFFLINE,
        UNKNOWN
    }

    companion object {
        fun fromBridge(bridge: Bridge): BridgeInfo {
            val id = bridge.id
            // The Bridge's boolean collapses to two statuses, so a BridgeInfo built here never
            // reports UNKNOWN.
            val status: String = if (bridge.isOnline) "online" else "offline"
            return BridgeInfo(id, status)
        }

        /**
         * Needed as part of the Parcelable interface
         */
        class BridgeInfoCreator : Parcelable.Creator<BridgeInfo> {
            override fun createFromParcel(parcel: Parcel): BridgeInfo {
                // The !! throws if the parcel holds a null string at either position.
                // writeToParcel writes both values from non-null properties.
                return BridgeInfo(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<BridgeInfo?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BridgeInfo> = BridgeInfoCreator()
    }
}
