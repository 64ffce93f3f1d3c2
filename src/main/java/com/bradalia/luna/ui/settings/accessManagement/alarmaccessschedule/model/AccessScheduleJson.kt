/*
 * Converts access schedules to and from the Gson objects the schedule API exchanges. read picks
 * the kind from a type string, parses ISO start and end times and attaches the zone the caller
 * gives; write does the reverse and stores both times in UTC.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model

import biweekly.util.DayOfWeek
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** A schedule as the server keeps it: its type, start and end (ISO) and, for a recurring one, its days. */
object AccessScheduleJson {

    fun read(json: JsonObject, zone: DateTimeZone): AccessSchedule {
        // A missing type reads as Always; any type other than "always" or "temporary" falls
        // through to the recurring branch, which then needs a days array.
        val type = json.get("type")?.asString ?: return AccessSchedule.Always
        if (type == "always") return AccessSchedule.Always
        val start = DateTime.parse(json.get("startTime").asString)
        val end = DateTime.parse(json.get("endTime").asString)
        if (type == "temporary") return AccessSchedule.Temporary(TemporaryRule(start, end), zone)
        val days = json.getAsJsonArray("days").map { DayOfWeek.valueOf(it.asString) }.toSet()
        return AccessSchedule.Recurring(RecurringRule(start, end, days), zone)
    }

    fun write(schedule: AccessSchedule): JsonObject = JsonObject().apply {
        when (schedule) {
            AccessSchedule.Always -> addProperty("type", "always")
            is AccessSchedule.Temporary -> {
                addProperty("type", "temporary")
                addRule(schedule.rule)
            }
            is AccessSchedule.Recurring -> {
                addProperty("type", "recurring")
                addRule(schedule.rule)
                add("days", JsonArray().also { days -> schedule.rule.recurrenceDays.forEach { days.add(it.name) } })
            }
        }
    }

    private fun JsonObject.addRule(rule: ScheduleRule) {
        // Converting to UTC keeps the same instant; for example, 09:00 at +02:00 is written as
        // 07:00Z.
        addProperty("startTime", rule.startTime.withZone(DateTimeZone.UTC).toString())
        addProperty("endTime", rule.endTime.withZone(DateTimeZone.UTC).toString())
    }
}
