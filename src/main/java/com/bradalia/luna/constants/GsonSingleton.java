/*
 * Lazily builds one Gson with custom adapters for the entry-code schedule and user types plus an
 * adapter factory for entry codes. Every later call returns that same instance, so all
 * serialization of these types goes through the same registered adapters.
 */
package com.bradalia.luna.constants;

import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonSingleton {
    private static Gson gson;

    public static Gson get() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(EntryCodeSchedule.class, new EntryCodeSchedule.EntryCodeScheduleTypeAdapter())
                    .registerTypeAdapter(EntryCodeUser.class, new EntryCodeUser.EntryCodeUserTypeAdapter())
                    .registerTypeAdapterFactory(new EntryCode.EntryCodeTypeAdapterFactory())
                    .create();
        }
        return gson;
    }
}
