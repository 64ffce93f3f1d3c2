/*
 * Models one PIN entry code (its identifier, PIN text, slot, state, user and schedule) and
 * converts it to and from a flat JSON object through Gson. The factory supplies the adapter only
 * for EntryCode and hands it Gson's own adapters for EntryCodeSchedule and EntryCodeUser. On
 * reading, the adapter gathers the scalar fields directly and collects the scattered schedule and
 * user keys into two JsonObjects, which those delegate adapters then turn into objects. A further
 * constructor rebuilds an EntryCode from a stored PinData row, converting its state and
 * access-type strings into enums.
 */
package com.bradalia.luna.model.entrycode;

import androidx.annotation.NonNull;

import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.PinData;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

public class EntryCode {

    /**
     * Filled from the "_id" key when read from JSON; equals and hashCode do not use it, so two
     * codes that differ only in id compare equal.
     */
    public String id;

    /**
     * the pin code itself
     */
    public String code;

    /**
     * the slot associated with the pin, -1 when there is none
     */
    public int slot;

    public EntryCodeState state;

    public EntryCodeUser user;

    public EntryCodeSchedule schedule;

    /**
     * Copies field by field, so the new instance shares the same user and schedule objects as the
     * source.
     */
    public EntryCode(@NonNull EntryCode entryCode) {
        this.id = entryCode.id;
        this.code = entryCode.code;
        this.slot = entryCode.slot;
        this.user = entryCode.user;
        this.state = entryCode.state;
        this.schedule = entryCode.schedule;
    }


    /**
     * Starts from a copy of the given code and then overrides only the state.
     */
    public EntryCode(@NonNull EntryCode entryCode, EntryCodeState state) {
        this(entryCode);
        this.state = state;
    }

    public EntryCode(String code, int slot, @NonNull EntryCodeState state,
                     @NonNull EntryCodeSchedule schedule, @NonNull EntryCodeUser user) {
        this.code = code;
        this.slot = slot;
        this.user = user;
        this.state = state;
        this.schedule = schedule;
    }

    /**
     * slot is not assigned here, so it keeps the int default of 0 and hasSlot() returns true; id
     * stays null.
     */
    public EntryCode(String code, User user, EntryCodeState state, EntryCodeSchedule schedule) {
        this.code = code;
        this.user = new EntryCodeUser(user);
        this.state = state;
        this.schedule = schedule;
    }

    /**
     * The state string is upper-cased before Enum.valueOf, so "active" and "ACTIVE" map to the
     * same constant; a string with no matching constant makes valueOf throw
     * IllegalArgumentException.
     */
    public EntryCode(PinData pinData) {
        id = pinData.getId();
        code = pinData.getCode();
        slot = pinData.getSlot();
        user = new EntryCodeUser(pinData.getFirstName(), pinData.getLastName(), pinData.getUserID(), pinData.getPhone());
        state = EntryCodeState.valueOf(pinData.getState().toUpperCase());
        schedule = new EntryCodeSchedule(pinData.getAccessType(), pinData.getStart(), pinData.getEnd(), pinData.getRecurrence());
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public EntryCodeSchedule getSchedule() {
        return schedule;
    }

    public int getSlot() {
        return slot;
    }

    public EntryCodeState getState() {
        return state;
    }

    public EntryCodeUser getUser() {
        return user;
    }

    /**
     * Any slot of 0 or more counts as assigned; -1 is the "no slot" marker that the JSON reader
     * and the database use by default.
     */
    public boolean hasSlot() {
        return slot > -1;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSchedule(EntryCodeSchedule schedule) {
        this.schedule = schedule;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void updateState(EntryCodeState state) {
        this.state = state;
    }

    public void setUser(EntryCodeUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "EntryCode{" +
                "code='" + code + '\'' +
                ", slot=" + slot +
                ", user=" + user +
                ", state=" + state +
                ", schedule=" + schedule +
                '}';
    }

    /**
     * Requires the exact EntryCode class, so an instance of a subclass never equals one of this
     * class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || EntryCode.class != o.getClass()) {
            return false;
        }

        EntryCode other = (EntryCode) o;
        if (slot != other.slot) {
            return false;
        }
        if (!Objects.equals(code, other.code)) {
            return false;
        }
        if (!Objects.equals(state, other.state)) {
            return false;
        }
        if (!Objects.equals(user, other.user)) {
            return false;
        }
        if (!Objects.equals(schedule, other.schedule)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, null counting as 0, so equal codes always give equal
        // hashes.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + slot;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        return result;
    }

    public static final class EntryCodeTypeAdapterFactory implements TypeAdapterFactory {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();

            // Matches only the exact raw type; returning null for every other type lets Gson try
            // its remaining factories.
            if (rawType == EntryCode.class) {
                return (TypeAdapter<T>) new EntryCodeTypeAdapter(
                        gson.getAdapter(EntryCodeSchedule.class),
                        gson.getAdapter(EntryCodeUser.class) );
            }

            return null;
        }
    }

    public static final class EntryCodeTypeAdapter extends TypeAdapter<EntryCode> {
        public final TypeAdapter<EntryCodeSchedule> scheduleAdapter;
        public final TypeAdapter<EntryCodeUser> userAdapter;

        public EntryCodeTypeAdapter(TypeAdapter<EntryCodeSchedule> scheduleAdapter,
                             TypeAdapter<EntryCodeUser> userAdapter) {
            this.scheduleAdapter = scheduleAdapter;
            this.userAdapter = userAdapter;
        }

        @Override
        public EntryCode read(JsonReader reader) throws IOException {
            // These defaults apply when a key is absent: state CREATED and slot -1.
            EntryCodeState state = EntryCodeState.CREATED;
            Integer slot = -1;
            // schedule and user fields arrive flat and are regrouped for their own adapters
            JsonObject schedule = new JsonObject();
            JsonObject user = new JsonObject();
            String id = null;
            String pin = null;

            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "_id":
                        id = reader.nextString();
                        break;

                    case "pin":
                        pin = reader.nextString();
                        break;

                    case "slot":
                        // A JSON null slot is consumed and skipped, so slot stays -1 instead of
                        // nextInt failing on the null token.
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            slot = reader.nextInt();
                        }
                        break;

                    case "state":
                        // Upper-cased to match enum names, the reverse of write(), which
                        // lower-cases the state.
                        state = EntryCodeState.valueOf(reader.nextString().toUpperCase());
                        break;

                    case "schedule":
                        schedule.addProperty("schedule", reader.nextString());
                        break;

                    case "accessType":
                        schedule.addProperty("accessType", reader.nextString());
                        break;

                    case "accessTimes":
                        schedule.addProperty("accessTimes", reader.nextString());
                        break;

                    case "accessRecurrence":
                        schedule.addProperty("accessRecurrence", reader.nextString());
                        break;

                    // Both "userID" and "id" fill the user's userID, while "_id" is the entry
                    // code's own id; if both keys appear, the later one wins.
                    case "userID":
                    case "id":
                        user.addProperty("userID", reader.nextString());
                        break;

                    case "firstName":
                        user.addProperty("firstName", reader.nextString());
                        break;

                    case "lastName":
                        user.addProperty("lastName", reader.nextString());
                        break;

                    case "phone":
                        user.addProperty("phone", reader.nextString());
                        break;

                    // Unknown keys are skipped so that extra server fields do not break parsing.
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

            // Turns the collected flat properties into objects through the delegate adapters; an
            // empty JsonObject is passed on when none of their keys were present.
            EntryCodeSchedule scheduleResult = scheduleAdapter.fromJsonTree(schedule);
            EntryCodeUser userResult = userAdapter.fromJsonTree(user);
            EntryCode result = new EntryCode(pin, slot, state, scheduleResult, userResult);
            // The five-argument constructor has no id parameter, so id is set afterwards.
            result.id = id;
            return result;
        }

        @Override
        public void write(JsonWriter writer, EntryCode code) throws IOException {
            writer.beginObject();

            // id is not written, so writing and then reading back yields a null id.
            writer.name("pin").value(code.code);
            writer.name("slot").value(code.slot);
            // Lower-cased on output; read() upper-cases it again before valueOf.
            writer.name("state").value(code.state.toString().toLowerCase());
            // The schedule and user are written by their own adapters after the three scalar
            // fields, before the object is closed.
            scheduleAdapter.write(writer, code.schedule);
            userAdapter.write(writer, code.user);

            writer.endObject();
        }
    }
}
