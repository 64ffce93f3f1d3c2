/*
 * Converts Joda DateTime values to epoch milliseconds in UTC for storage and back, so a stored
 * value reads back as a UTC DateTime for the same instant.
 */
package com.bradalia.luna.database;

import com.raizlabs.android.dbflow.annotation.TypeConverter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@TypeConverter
public class DateTimeLongConverter extends com.raizlabs.android.dbflow.converter.TypeConverter<Long, DateTime> {

    @Override
    public Long getDBValue(DateTime dateTime) {
        return dateTime.withZone(DateTimeZone.UTC).getMillis();
    }

    @Override
    public DateTime getModelValue(Long aLong) {
        return aLong == null ? null : new DateTime(aLong, DateTimeZone.UTC);
    }
}
