package com.bradalia.luna.orchestra.util.model.intf

import android.os.Parcelable
import org.joda.time.DateTime

/** When an access is valid. */
interface TimeWindow : Parcelable {
    fun getStart(): DateTime?
    fun getEnd(): DateTime?
}
