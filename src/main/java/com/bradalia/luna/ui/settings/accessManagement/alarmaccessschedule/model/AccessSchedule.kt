package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model

import biweekly.util.DayOfWeek
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** When a user may use the hub: always, on some week days between two times, or from one moment to another. */
sealed class AccessSchedule {
    object Always : AccessSchedule()

    data class Recurring(val rule: RecurringRule, val timeZone: DateTimeZone) : AccessSchedule()

    data class Temporary(val rule: TemporaryRule, val timeZone: DateTimeZone) : AccessSchedule()
}

interface ScheduleRule {
    val startTime: DateTime
    val endTime: DateTime
}

/** Between the times of day of [startTime] and [endTime], on [recurrenceDays]. */
data class RecurringRule(override val startTime: DateTime, override val endTime: DateTime, val recurrenceDays: Set<DayOfWeek>) : ScheduleRule

data class TemporaryRule(override val startTime: DateTime, override val endTime: DateTime) : ScheduleRule

/** The schedule list's rows, one per kind of schedule. */
enum class AlarmAccessScheduleItemIdentifier(val viewType: Int) { ALWAYS(1), TEMPORARY(2), RECURRING(3) }

enum class AlarmAccessScheduleDate { START_DATE, END_DATE }

enum class AlarmAccessScheduleTime { START_TIME, END_TIME }

/** What a schedule row shows: its schedule, whether it is the one chosen, and whether the viewer may change it. */
data class AlarmAccessScheduleListItemData(val schedule: AccessSchedule, val state: ScheduleItemState)

data class ScheduleItemState(val selected: Boolean, val enabled: Boolean)

typealias LunaListItemModelWrapper = com.bradalia.luna.orchestra.util.recycler.ListItemModel<AlarmAccessScheduleItemIdentifier, out AlarmAccessScheduleListItemData>
