/*
 * Wraps the raw status string from the server and lazily maps it to the Status enum through
 * status2. Parcels carry only the raw string, so an unrecognised value survives a round trip
 * unchanged. The companion holds the parser, a prebuilt instance for each status, and CREATOR. As
 * a data class, equality compares only statusString, so an instance built from "granted" equals
 * GRANTED.
 */
package com.bradalia.luna.orchestra.util.model.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.google.gson.annotations.SerializedName

data class AccessRequestStatus(
    val statusString: String?
) : Parcelable {

    /**
     * The SerializedName tags let Gson map JSON strings onto these constants. The status property
     * holds the same text for parseStatus to compare against.
     */
    enum class Status(val status: String) {
        @SerializedName("pending")

        PENDING("pending"),

        @SerializedName("granted")
        GRANTED("granted"),

        @SerializedName("denied")
        DENIED("denied"),

        @SerializedName("revoked")
        REVOKED("revoked"),

        @SerializedName("completed")
        COMPLETED("completed"),

        @SerializedName("expired")
        EXPIRED("expired"),

        @SerializedName("ended")
        ENDED("ended"),

        @SerializedName("unknown")
        UNKNOWN("unknown")
    }

    /**
     * Parsed on first access and then cached. Declared in the body, it takes no part in equals,
     * hashCode or copy.
     */
    val status2: Status by lazy { resolveStatus(this) }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the raw string is written; status2 is recomputed lazily after unparceling.
        dest.writeString(statusString)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(AccessRequestStatus::class.java.simpleName)

        private fun resolveStatus(accessRequestStatus: AccessRequestStatus): Status {
            return parseStatus(accessRequestStatus.statusString)
        }

        // Unrecognised strings map to UNKNOWN; a missing string is logged as well.
        @VisibleForTesting
        fun parseStatus(statusStr: String?): Status {
            // A null string logs a warning and gives UNKNOWN. "unknown" has no branch below and
            // also reaches UNKNOWN, but through else and without logging.
            if (statusStr == null) {
                LOGGER.warn("Status type string is null")
                return Status.UNKNOWN
            }
            // Matching is exact and case-sensitive: "granted" gives GRANTED, but "Granted" gives
            // UNKNOWN.
            return when (statusStr) {
                Status.PENDING.status -> Status.PENDING
                Status.GRANTED.status -> Status.GRANTED
                Status.DENIED.status -> Status.DENIED
                Status.REVOKED.status -> Status.REVOKED
                Status.COMPLETED.status -> Status.COMPLETED
                Status.EXPIRED.status -> Status.EXPIRED
                Status.ENDED.status -> Status.ENDED
                else -> Status.UNKNOWN
            }
        }

        /**
         * Its string is null, so status2 logs a warning and yields UNKNOWN. It is still not equal
         * to the UNKNOWN constant, whose string is "unknown".
         */
        val EMPTY = AccessRequestStatus(
            statusString = null
        )
        val PENDING = AccessRequestStatus(
            statusString = Status.PENDING.status
        )
        val GRANTED = AccessRequestStatus(
            statusString = Status.GRANTED.status
        )
        val DENIED = AccessRequestStatus(
            statusString = Status.DENIED.status
        )
        val REVOKED = AccessRequestStatus(
            statusString = Status.REVOKED.status
        )
        val COMPLETED = AccessRequestStatus(
            statusString = Status.COMPLETED.status
        )
        val EXPIRED = AccessRequestStatus(
            statusString = Status.EXPIRED.status
        )
        val ENDED = AccessRequestStatus(
            statusString = Status.ENDED.status
        )
        val UNKNOWN = AccessRequestStatus(
            statusString = Status.UNKNOWN.status
        )

        @JvmField
        val CREATOR: Parcelable.Creator<AccessRequestStatus> =
            object : Parcelable.Creator<AccessRequestStatus> {
                override fun createFromParcel(source: Parcel): AccessRequestStatus {
                    // readString returns null if null was written, which recreates an
                    // EMPTY-equivalent instance.
                    return AccessRequestStatus(
                        statusString = source.readString()
                    )
                }

                override fun newArray(size: Int): Array<AccessRequestStatus?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
