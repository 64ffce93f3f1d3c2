/*
 * Builds activity-feed events from server JSON or from a stored DBFlow row. Every constructor
 * passes through the no-argument one, so the injector fills augustDateFormat before any JSON is
 * read. The JsonObject constructor then keeps the raw object and copies deviceID and dateTime, and
 * DoorbellEvent adds its clip id, action, caller picture and image. getFromDB looks a row up by
 * eventID and rebuilds it as a DoorbellEvent from its stored raw JSON.
 */
package com.bradalia.luna.model.utility;

import androidx.annotation.IntDef;

import com.bradalia.luna.Injector;
import com.bradalia.luna.model.intermediary.EventData;
import com.bradalia.luna.model.intermediary.EventData_Table;
import com.bradalia.luna.utils.AugustDateFormat;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.joda.time.DateTime;

/**
 * An entry of a house's activity feed. Its times are shown through the date format that the
 * foreground graph injects.
 */
public class Event {
    public AugustDateFormat augustDateFormat;
    /** The event as the server sent it. */
    public JsonObject rawData;
    public String deviceID;
    public DateTime dateTime;

    public Event() {
        Injector.get().inject(this);
    }

    public Event(JsonObject rawData) {
        this();
        this.rawData = rawData;
        deviceID = rawData.has("deviceID") ? rawData.get("deviceID").getAsString() : null;
        // dateTime is read as epoch milliseconds in the default time zone; a missing key leaves it
        // null.
        dateTime = rawData.has("dateTime") ? new DateTime(rawData.get("dateTime").getAsLong()) : null;
    }

    public String getDeviceID() {
        return deviceID;
    }

    /** The stored doorbell event with this id, or null. */
    public static DoorbellEvent getFromDB(String id) {
        EventData data = SQLite.select().from(EventData.class).where(EventData_Table.eventID.eq(id)).querySingle();
        // With no matching row the result is null; a row whose rawData isn't a JSON object throws
        // on getAsJsonObject.
        return data == null ? null : new DoorbellEvent(JsonParser.parseString(data.rawData).getAsJsonObject());
    }

    /** A doorbell's ring or motion event, with its recorded clip (dvrID) and picture. */
    public static class DoorbellEvent extends Event {
        @IntDef({VideoUploadProgress.ERROR, VideoUploadProgress.IN_PROGRESS, VideoUploadProgress.AVAILABLE,
                VideoUploadProgress.EXPIRED, VideoUploadProgress.EXPIRED_PAID})
        public @interface VideoUploadProgress {
            int ERROR = -1;
            int IN_PROGRESS = 1;
            int AVAILABLE = 2;
            int EXPIRED = 3;
            int EXPIRED_PAID = 4;
        }

        /** Who answered or rang, with their picture. */
        public static class EventUser {
            public String thumbnailUrl;
        }

        public String dvrid;
        public EventUser user;
        public String bigIconUrl;
        public float bigIconWidth;
        public float bigIconHeight;
        public String detailAction;

        public DoorbellEvent(JsonObject rawData) {
            super(rawData);
            dvrid = rawData.has("dvrID") ? rawData.get("dvrID").getAsString() : null;
            detailAction = rawData.has("action") ? rawData.get("action").getAsString() : null;
            if (rawData.has("callingUser")) {
                user = new EventUser();
                JsonObject caller = rawData.getAsJsonObject("callingUser");
                // A callingUser without thumbnailUrl still creates the user, with a null url.
                user.thumbnailUrl = caller.has("thumbnailUrl") ? caller.get("thumbnailUrl").getAsString() : null;
            }
            // An info object without an image leaves image null, so the big icon keeps a null url
            // and a zero size.
            JsonObject image = rawData.has("info") ? rawData.getAsJsonObject("info").getAsJsonObject("image") : null;
            if (image != null) {
                // Once an image is present, secure_url, width and height must all be there.
                bigIconUrl = image.get("secure_url").getAsString();
                bigIconWidth = image.get("width").getAsFloat();
                bigIconHeight = image.get("height").getAsFloat();
            }
        }
    }
}
