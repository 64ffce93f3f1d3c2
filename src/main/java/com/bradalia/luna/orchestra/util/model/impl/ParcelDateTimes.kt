package com.bradalia.luna.orchestra.util.model.impl

import android.os.Parcel
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter

/** Writes a date to a parcel as text in the given format (null as null) and reads it back. */
object ParcelDateTimes {
    fun writeDateTime(parcel: Parcel, dateTime: DateTime?, formatter: DateTimeFormatter) {
        parcel.writeString(dateTime?.let { formatter.print(it) })
    }

    fun readDateTime(parcel: Parcel, formatter: DateTimeFormatter): DateTime? =
        parcel.readString()?.let { formatter.parseDateTime(it) }
}
