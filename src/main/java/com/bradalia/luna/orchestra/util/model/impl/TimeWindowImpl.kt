/*
 * Holds a validity window of two optional Joda DateTimes that Gson fills from startValidity and
 * endValidity, and passes it through Parcels. Both writeToParcel and the parcel constructor build
 * the same ISO formatter and hand start and then end to ParcelDateTimes. Changing the order or the
 * format on only one side breaks unparceling.
 */
package com.bradalia.luna.orchestra.util.model.impl

import android.os.Parcel
import android.os.Parcelable

import com.bradalia.luna.orchestra.util.model.intf.TimeWindow

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

import com.google.gson.annotations.SerializedName

/**
 * Start & end timestamp indicating the time window
 */
class TimeWindowImpl : TimeWindow {
  @field:SerializedName("startValidity")
  private var start: DateTime? = null
  @field:SerializedName("endValidity")
  private var end: DateTime? = null

  /**
   * Leaves both ends null, and the parcel constructor starts from this state.
   */
  constructor()

  constructor(parcel: Parcel) : this() {
    val formatter = createFormatter()
    start = ParcelDateTimes.readDateTime(parcel, formatter)
    end = ParcelDateTimes.readDateTime(parcel, formatter)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    val formatter = createFormatter()
    ParcelDateTimes.writeDateTime(parcel, start, formatter)
    ParcelDateTimes.writeDateTime(parcel, end, formatter)
  }

  override fun getStart(): DateTime? {
    return start
  }

  override fun getEnd(): DateTime? {
    return end
  }

  /**
   * Generate formatter for serializing
   */
  fun createFormatter(): DateTimeFormatter {
    // This is ISO date-time with milliseconds and offset, and both parcel directions must use the
    // same pattern.
    return ISODateTimeFormat.dateTime()
  }

  /**
   * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks up.
   */
  companion object CREATOR : Parcelable.Creator<TimeWindowImpl> {

    override fun createFromParcel(parcel: Parcel): TimeWindowImpl {
      return TimeWindowImpl(parcel)
    }

    override fun newArray(size: Int): Array<TimeWindowImpl?> {
      return arrayOfNulls(size)
    }
  }
}
