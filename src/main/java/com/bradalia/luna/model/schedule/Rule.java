package com.bradalia.luna.model.schedule;

import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.List;

/**
 * An access rule that limits when a guest may use a lock: a schedule (between two times, or on
 * some days of the week between two times of day) in the rule's own time zone.
 */
public class Rule {

    static final String[] DAY_CODES = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

    public final String ruleID;
    public final EntryCodeSchedule schedule;
    @Nullable
    public final DateTimeZone timezone;

    public Rule(String ruleID, EntryCodeSchedule schedule, @Nullable DateTimeZone timezone) {
        this.ruleID = ruleID;
        this.schedule = schedule;
        this.timezone = timezone;
    }

    public EntryCodeSchedule.ScheduleType getType() {
        return schedule.getType();
    }

    public DateTime getEndTime() {
        return schedule.getEndTime();
    }

    @Nullable
    public DateTimeZone getTimezone() {
        return timezone;
    }

    /**
     * When access next begins: the start time, or for a recurring rule the next listed day (today
     * included, if its start is still ahead) at the start's time of day.
     */
    public DateTime getNextAccessDate() {
        DateTime start = schedule.getStartTime();
        if (getType() != EntryCodeSchedule.ScheduleType.RECURRING || start == null) {
            return start;
        }
        DateTimeZone zone = timezone != null ? timezone : DateTimeZone.getDefault();
        DateTime now = DateTime.now(zone);
        List<String> days = schedule.recurrenceDays;
        for (int i = 0; i <= 7; i++) {
            DateTime next = now.plusDays(i).withTime(start.withZone(zone).toLocalTime());
            if (next.isAfter(now) && (days.isEmpty() || days.contains(DAY_CODES[next.getDayOfWeek() - 1]))) {
                return next;
            }
        }
        return start;
    }

    @Override
    public String toString() {
        return "Rule{" + ruleID + " " + getType() + "}";
    }
}
