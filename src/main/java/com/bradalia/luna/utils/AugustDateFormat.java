package com.bradalia.luna.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Date and time texts the app shows or uses in file names.
 */
public class AugustDateFormat {

    private static final DateTimeFormatter FILE_FORMAT = DateTimeFormat.forPattern("yyyyMMdd_HHmmss");

    /**
     * A time stamp for file names, such as 20240131_235959 (no separators that file systems
     * reject).
     */
    public static String getFileFormat(DateTime dateTime) {
        return FILE_FORMAT.print(dateTime);
    }

    /**
     * The time of day in the given zone, in the phone's short style (such as 5:30 PM). With
     * showZone the zone's short name follows, for when the zone differs from the phone's.
     */
    public String getShortTime(DateTime dateTime, DateTimeZone zone, boolean showZone) {
        return format(DateTimeFormat.shortTime(), dateTime, zone, showZone);
    }

    /**
     * Date and time of day in the given zone, both in the phone's short style (such as 1/31/24
     * 5:30 PM), with the zone's short name after them when showZone is set.
     */
    public String getShortDateShortTime(DateTime dateTime, DateTimeZone zone, boolean showZone) {
        return format(DateTimeFormat.shortDateTime(), dateTime, zone, showZone);
    }

    private static String format(DateTimeFormatter formatter, DateTime dateTime, DateTimeZone zone, boolean showZone) {
        DateTimeFormatter local = formatter.withLocale(LocaleUtils.currentLocale()).withZone(zone);
        String text = local.print(dateTime);
        if (showZone) {
            text += " " + DateTimeFormat.forPattern("z").withLocale(LocaleUtils.currentLocale()).withZone(zone).print(dateTime);
        }
        return text;
    }
}
