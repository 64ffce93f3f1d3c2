/*
 * Represents the person behind an entry code as four strings set once, built either from a User or
 * from the fields themselves. Equality and hashing use all four fields. The nested Gson adapter
 * writes the fields under the keys userID, firstName, lastName and phone and reads them back
 * through string(), which maps absent or JSON-null keys to null.
 */
package com.bradalia.luna.model.entrycode;

import com.bradalia.luna.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * The person an entry code belongs to.
 */
public class EntryCodeUser {
    public final String firstName;
    public final String lastName;
    public final String userId;
    public final String phone;

    public EntryCodeUser(User user) {
        this(user.getFirstName(), user.getLastName(), user.getUserID(), user.getPhoneNumber());
    }

    /** The owner of a Unity module's master PIN: the signed-in user registering it. */
    public static EntryCodeUser createMasterPinUser() {
        // Reads the current user at call time, so the result depends on who is signed in at that
        // moment.
        return new EntryCodeUser(User.currentUser());
    }

    public EntryCodeUser(String firstName, String lastName, String userId, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userId = userId;
        this.phone = phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof EntryCodeUser)) {
            return false;
        }
        EntryCodeUser other = (EntryCodeUser) o;
        // Objects.equals treats two nulls as equal, so users with null in the same fields match,
        // and hashCode hashes the same four fields.
        return Objects.equals(userId, other.userId) && Objects.equals(firstName, other.firstName)
                && Objects.equals(lastName, other.lastName) && Objects.equals(phone, other.phone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, firstName, lastName, phone);
    }

    /**
     * Reads the user's fields from one object; writes them as plain names into the entry code's
     * object that is open around it.
     */
    public static final class EntryCodeUserTypeAdapter extends TypeAdapter<EntryCodeUser> {
        @Override
        public void write(JsonWriter out, EntryCodeUser user) throws IOException {
            // A null user writes nothing, so the enclosing object simply lacks these keys.
            if (user == null) {
                return;
            }
            out.name("userID").value(user.userId);
            out.name("firstName").value(user.firstName);
            out.name("lastName").value(user.lastName);
            out.name("phone").value(user.phone);
        }

        @Override
        public EntryCodeUser read(JsonReader in) throws IOException {
            // Parses one whole JSON value, and anything other than an object, such as null or a
            // string, makes getAsJsonObject throw IllegalStateException.
            JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
            return new EntryCodeUser(string(o, "firstName"), string(o, "lastName"), string(o, "userID"), string(o, "phone"));
        }
    }

    static String string(JsonObject o, String name) {
        // A number comes back as its text, so a value of 5 gives "5".
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
