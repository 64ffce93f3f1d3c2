/*
 * Holds when an entry code may be used and moves that schedule to and from JSON with Gson. The
 * constructor turns a recurrence rule string into a list of day codes through days. When writing,
 * the type adapter rebuilds the rule from that list and sends the times as ISO text joined by "/",
 * which read splits and parses back with DateTime.parse. Equality compares the type, both times
 * and the day list, so two schedules match only when their days come in the same order.
 */
package com.bradalia.luna.model.schedule;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;

/**
 * When an entry code works: always, between two times, or on some days of the week (day codes such
 * as "MO", from the rule "FREQ=WEEKLY;BYDAY=MO,TU") between two times of day.
 */
public class EntryCodeSchedule {

    public enum ScheduleType {
        ALWAYS,
        TEMPORARY,
        RECURRING
    }

    public final ScheduleType type;
    public final DateTime startTime;
    public final DateTime endTime;
    public final List<String> recurrenceDays;

    /** Always valid, with no times or days. */
    public EntryCodeSchedule() {
        this(ScheduleType.ALWAYS, null, null, null);
    }

    public EntryCodeSchedule(ScheduleType type, DateTime startTime, DateTime endTime, String recurrence) {
        // A null type becomes ALWAYS, so type is never null, and write can call type.name()
        // without a check.
        this.type = type == null ? ScheduleType.ALWAYS : type;
        this.startTime = startTime;
        this.endTime = endTime;
        // Never null, because days returns an empty list when there is no rule.
        this.recurrenceDays = days(recurrence);
    }

    static List<String> days(String rule) {
        // A missing rule, an empty one, or one with no BYDAY= part such as "FREQ=WEEKLY" gives no
        // days.
        if (TextUtils.isEmpty(rule) || !rule.contains("BYDAY=")) {
            return Collections.emptyList();
        }
        // For "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=1", adding 6 skips the six characters of "BYDAY="
        // to give "MO,WE;INTERVAL=1", and the first ";" piece is "MO,WE". A rule ending right
        // after "BYDAY=" leaves "", which becomes a single empty entry.
        String days = rule.substring(rule.indexOf("BYDAY=") + 6).split(";")[0];
        List<String> out = new ArrayList<>();
        // "MO,WE" splits into ["MO", "WE"] in the order written, and that order is kept for equals
        // and for write.
        Collections.addAll(out, days.split(","));
        return out;
    }

    public ScheduleType getType() {
        return type;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public Collection<String> getRecurrenceDays() {
        return recurrenceDays;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EntryCodeSchedule)) {
            return false;
        }
        EntryCodeSchedule other = (EntryCodeSchedule) o;
        // List equality depends on order, so the days MO,WE do not equal WE,MO.
        return type == other.type && Objects.equals(startTime, other.startTime)
                && Objects.equals(endTime, other.endTime) && recurrenceDays.equals(other.recurrenceDays);
    }

    @Override
    public int hashCode() {
        // Hashes the same four values equals compares, keeping the two consistent.
        return Objects.hash(type, startTime, endTime, recurrenceDays);
    }

    /**
     * Reads accessType, accessTimes ("start/end", ISO times) and accessRecurrence from one object;
     * writes them as plain names into the entry code's object that is open around it.
     */
    public static final class EntryCodeScheduleTypeAdapter extends TypeAdapter<EntryCodeSchedule> {
        @Override
        public void write(JsonWriter out, EntryCodeSchedule schedule) throws IOException {
            // A null schedule writes no names, so the enclosing object simply has no access
            // fields.
            if (schedule == null) {
                return;
            }
            // Locale.US keeps the lower-casing of the enum name the same whatever the device
            // locale is.
            out.name("accessType").value(schedule.type.name().toLowerCase(Locale.US));
            // When either time is null, no accessTimes is written, and read then leaves both times
            // null.
            if (schedule.startTime != null && schedule.endTime != null) {
                out.name("accessTimes").value(schedule.startTime + "/" + schedule.endTime);
            }
            // An empty day list writes no accessRecurrence; read then passes a null rule, which
            // gives an empty list again.
            if (!schedule.recurrenceDays.isEmpty()) {
                out.name("accessRecurrence").value("FREQ=WEEKLY;BYDAY=" + TextUtils.join(",", schedule.recurrenceDays));
            }
        }

        @Override
        public EntryCodeSchedule read(JsonReader in) throws IOException {
            // Consumes one whole JSON value at the reader's position and requires it to be an
            // object.
            JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
            // A missing accessType means ALWAYS; a value matching no constant makes valueOf throw
            // IllegalArgumentException.
            ScheduleType type = o.has("accessType")
                    ? ScheduleType.valueOf(o.get("accessType").getAsString().toUpperCase(Locale.US)) : ScheduleType.ALWAYS;
            DateTime start = null;
            DateTime end = null;
            if (o.has("accessTimes")) {
                // "start/end" splits into two parts; text with no "/" sets only the start and
                // leaves the end null.
                String[] times = o.get("accessTimes").getAsString().split("/");
                start = DateTime.parse(times[0]);
                end = times.length > 1 ? DateTime.parse(times[1]) : null;
            }
            // A missing accessRecurrence passes null, so the new schedule has no days.
            String rule = o.has("accessRecurrence") ? o.get("accessRecurrence").getAsString() : null;
            return new EntryCodeSchedule(type, start, end, rule);
        }
    }
}
