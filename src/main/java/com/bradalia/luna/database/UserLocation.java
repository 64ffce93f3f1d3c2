/*
 * Records a position with its capture time, the event that went with it and a device id, and reads
 * or prunes those rows through DBFlow queries. A new object takes its timestamp from the clock
 * when it is built. The static queries return rows newest first by that timestamp, and
 * clearOldLocations deletes rows older than seven days. The event is an action plus an optional
 * label that becomes a localized message, and the nested converter stores it in one JSON text
 * column.
 */
package com.bradalia.luna.database;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.bradalia.luna.R;
import com.bradalia.luna.constants.GsonSingleton;
import com.raizlabs.android.dbflow.annotation.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

import org.joda.time.DateTime;

public class UserLocation extends BaseModel {
    /**
     * Milliseconds since the epoch, set at construction. It is the table's primary key, so it also
     * identifies the row for update and delete.
     */
    public long timestamp;
    public double longitude;
    public double latitude;
    public EventString actionTaken;
    public String deviceID;

    /**
     * Calls the no-arg constructor first so the timestamp is set. With a null location both
     * coordinates stay 0.0.
     */
    public UserLocation(Location location) {
        this();
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public UserLocation() {
        timestamp = System.currentTimeMillis();
    }

    public static List<UserLocation> getLocationsForDevice(String deviceID) {
        // Passing false to orderBy sorts descending, so this device's rows come back newest first.
        return SQLite.select()
                .from(UserLocation.class)
                .where(UserLocation_Table.deviceID.eq(deviceID))
                .orderBy(UserLocation_Table.timestamp, false)
                .queryList();
    }

    public static void clearOldLocations() {
        // The cutoff is seven days before now in milliseconds. For example, a row stamped eight
        // days ago is deleted and one stamped six days ago is kept.
        long timestamp = DateTime.now().minusDays(7).getMillis();
        SQLite.delete(UserLocation.class)
                .where(UserLocation_Table.timestamp.lessThan(timestamp))
                .execute();
    }

    @Nullable
    public static UserLocation latest() {
        // Descending timestamp order makes the single returned row the most recent one across all
        // devices, or null when the table is empty.
        return SQLite.select()
                .from(UserLocation.class)
                .orderBy(UserLocation_Table.timestamp, false)
                .querySingle();
    }

    /**
     * Uses the same ordering as latest but only looks at rows for the given device.
     */
    public static UserLocation latestForDevice(String deviceID) {
        return SQLite.select()
                .from(UserLocation.class)
                .where(UserLocation_Table.deviceID.eq(deviceID))
                .orderBy(UserLocation_Table.timestamp, false)
                .querySingle();
    }

    /**
     * An event attached to a location. The label fills the message placeholder for the actions
     * that use one.
     */
    public static class EventString {
        public enum Action {
            LEFT_HOME,
            ARRIVED,
            ARRIVED_HOME,
            AUTOUNLOCKED,
            SUSPENDED,
            IN_AREA,
            LEFT_AREA,
            REPORTED_PROBLEM,
            MANUAL_HOME,
            MANUAL_AWAY,
            ENABLED_AUTOUNLOCK,
            DISABLED_AUTOUNLOCK,
            AUTO_DISABLED
        }

        public Action action;
        public String label;

        public EventString(Action action) {
            this(action, null);
        }

        public EventString(Action action, String label) {
            this.action = action;
            this.label = label;
        }

        public Action getAction() {
            return action;
        }

        /**
         * SUSPENDED, REPORTED_PROBLEM, MANUAL_HOME, MANUAL_AWAY and AUTO_DISABLED format without
         * an argument, so their label is ignored. The other actions pass label, which is null when
         * the one-argument constructor was used.
         */
        public String getLocalizedString(Context context) {
            switch (action) {
                case LEFT_HOME:
                    return context.getString(R.string.user_location_left_home, label);
                case ARRIVED:
                    return context.getString(R.string.user_location_arrived, label);
                case ARRIVED_HOME:
                    return context.getString(R.string.user_location_arrived_home, label);
                case AUTOUNLOCKED:
                    return context.getString(R.string.user_location_autounlocked, label);
                case SUSPENDED:
                    return context.getString(R.string.user_location_suspended);
                case IN_AREA:
                    return context.getString(R.string.user_location_in_area, label);
                case LEFT_AREA:
                    return context.getString(R.string.user_location_left_area, label);
                case REPORTED_PROBLEM:
                    return context.getString(R.string.user_location_reported_problem);
                case MANUAL_HOME:
                    return context.getString(R.string.user_location_manual_home);
                case MANUAL_AWAY:
                    return context.getString(R.string.user_location_manual_away);
                case ENABLED_AUTOUNLOCK:
                    return context.getString(R.string.user_location_enabled_autounlock, label);
                case DISABLED_AUTOUNLOCK:
                    return context.getString(R.string.user_location_disabled_autounlock, label);
                case AUTO_DISABLED:
                    return context.getString(R.string.user_location_auto_disabled_autounlock);

                // Reached only by an Action constant that has no case here, so a newly added
                // action needs its own case to get a message.
                default:
                    return "";
            }
        }
    }

    /**
     * Serializes the whole EventString, action and label together, to JSON for the actionTaken
     * TEXT column, and parses it back on read.
     */
    @TypeConverter
    public final static class EventStringConverter extends com.raizlabs.android.dbflow.converter.TypeConverter<String, EventString> {
        @Override
        public String getDBValue(EventString model) {
            return GsonSingleton.get().toJson(model);
        }

        @Override
        public EventString getModelValue(String data) {
            return GsonSingleton.get().fromJson(data, EventString.class);
        }
    }

}
