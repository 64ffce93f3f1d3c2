/*
 * Keeps an entry-code schedule as plain epoch milliseconds and a recurrence string so it can
 * travel in a Parcel. It converts to and from EntryCodeSchedule, whose times are Joda DateTime
 * values.
 */
package com.bradalia.luna.accessControl.model

import android.os.Parcel
import android.os.Parcelable
import com.bradalia.luna.model.schedule.EntryCodeSchedule
import org.joda.time.DateTime

/** When a user may enter: always, or between two times (epoch ms), with a recurrence rule. */
data class Schedule(
    val type: EntryCodeSchedule.ScheduleType,
    val startMillis: Long? = null,
    val endMillis: Long? = null,
    val recurrence: String? = null
) : Parcelable {
    /**
     * Each time that is present becomes a DateTime in the default zone; a null start or end stays
     * null.
     */
    fun toEntryCodeSchedule() = EntryCodeSchedule(type, startMillis?.let { DateTime(it) }, endMillis?.let { DateTime(it) }, recurrence)

    override fun describeContents() = 0

    /**
     * Fields are written in the same order createFromParcel reads them. writeValue is used for the
     * times so that a null survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeValue(startMillis)
        parcel.writeValue(endMillis)
        parcel.writeString(recurrence)
    }

    /**
     * In of, recurrence days a and b become "FREQ=WEEKLY;BYDAY=a,b"; an empty day list gives a
     * null recurrence.
     */
    companion object {
        /** The schedule of an entry code as the server keeps it. */
        fun of(schedule: EntryCodeSchedule) = Schedule(schedule.type, schedule.startTime?.millis, schedule.endTime?.millis,
            schedule.recurrenceDays.takeIf { it.isNotEmpty() }?.joinToString(",", "FREQ=WEEKLY;BYDAY="))

        @JvmField
        val CREATOR = object : Parcelable.Creator<Schedule> {
            // valueOf turns the written name back into the enum, and throws on a missing or
            // unknown name.
            override fun createFromParcel(parcel: Parcel) = Schedule(
                EntryCodeSchedule.ScheduleType.valueOf(parcel.readString()!!),
                parcel.readValue(Long::class.java.classLoader) as Long?,
                parcel.readValue(Long::class.java.classLoader) as Long?,
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Schedule>(size)
        }
    }
}
