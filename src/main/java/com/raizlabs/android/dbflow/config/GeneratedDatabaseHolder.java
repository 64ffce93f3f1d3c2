package com.raizlabs.android.dbflow.config;

import com.bradalia.luna.database.DateTimeLongConverter;
import com.bradalia.luna.database.StringJsonConverter;
import com.bradalia.luna.database.StringListConverter;
import com.bradalia.luna.database.UserLocation;
import com.google.gson.JsonObject;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Registers the app's four databases and the type converters marked @TypeConverter, each for its
 * model type. FlowManager.init(Context) loads this class by name.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    typeConverters.put(DateTime.class, new DateTimeLongConverter());
    typeConverters.put(JsonObject.class, new StringJsonConverter());
    typeConverters.put(List.class, new StringListConverter());
    typeConverters.put(UserLocation.EventString.class, new UserLocation.EventStringConverter());
    new AppSettingsDatabaseAppSettingsDatabase_Database(this);
    new LocationDatabaseLocationDatabase_Database(this);
    new ModelDatabaseModelDatabase_Database(this);
    new RemoteLogDatabaseRemoteLogDatabase_Database(this);
  }
}
