package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model

import biweekly.util.DayOfWeek
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/** The texts of a schedule's dates and times. */
object ScheduleTimeFormatter {
    private val time = DateTimeFormat.forPattern("HH:mm")
    private val date = DateTimeFormat.forPattern("MMM d, yyyy")

    /** The time of day in [zone]; with [showZone], also the zone's short name. */
    fun formatTime(at: DateTime, zone: DateTimeZone, showZone: Boolean): Pair<String, String?> =
        time.print(at.withZone(zone)) to (if (showZone) zone.getShortName(at.millis) else null)

    /** The time of day in [zone], with the zone's name when the phone is in another zone. */
    fun formatTimeWithZone(at: DateTime, zone: DateTimeZone) = formatTime(at, zone, zone != DateTimeZone.getDefault())

    fun formatDate(at: DateTime, zone: DateTimeZone): String = date.print(at.withZone(zone))
}

object DateComparisons {
    fun later(a: DateTime, b: DateTime): DateTime = if (a.isAfter(b)) a else b
}

/** "Su", "Mo", ... */
fun DayOfWeek.shortDisplayName(): String = name.substring(0, 1) + name.substring(1, 2).lowercase()
