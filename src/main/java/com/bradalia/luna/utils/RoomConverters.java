/*
 * Gives Room column conversions for model types. Sets of capabilities, profiles and settings
 * enums, plus the lock position, are stored as JSON text through the shared Gson instance, while
 * lock type and device type are stored as integers. Each to/from pair must stay an exact mirror,
 * since rows written by one are read back by the other. Room chooses converters by parameter and
 * return types, which is why the two operatingMode methods and the two streamQuality methods can
 * share a name.
 */
package com.bradalia.luna.utils;

import androidx.room.TypeConverter;

import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.proto.UnitySettings;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.model.capability.AutoLockCapability;
import com.bradalia.luna.model.capability.HardwareProfile;
import com.bradalia.luna.model.capability.LockPositionDetection;
import com.bradalia.luna.model.capability.WiFiFrequency;
import com.bradalia.luna.model.doorbell.StreamQuality;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * Contains type converters for custom data types to ones accepted by Room and functions for parsing
 * json data
 */
public class RoomConverters {

    @TypeConverter
    public static String fromLockPosition(LockPositionDetection lockPositionDetection) {
        // Gson writes a null value as the text null and reads a null string back as null, so nulls
        // survive the round trip.
        return GsonSingleton.get().toJson(lockPositionDetection);
    }

    @TypeConverter
    public static LockPositionDetection toLockPosition(String data) {
        return GsonSingleton.get().fromJson(data, LockPositionDetection.class);
    }

    @TypeConverter
    public static int fromLockType(LockInfo.LockType lockType) {
        // A null lock type throws NullPointerException here.
        return lockType.getIntType();
    }

    @TypeConverter
    public static LockInfo.LockType toLockType(int type) {
        // This check runs before valueOf, so 0 never reaches that lookup.
        if (type == 0) {
            // A stored type of 0 is treated as Helios.
            return LockInfo.LockType.Helios;
        }
        return LockInfo.LockType.valueOf(type);
    }

    @TypeConverter
    public static String fromAutoLock(Set<AutoLockCapability> autoLockList) {
        return GsonSingleton.get().toJson(autoLockList);
    }

    @TypeConverter
    public static Set<AutoLockCapability> toAutoLock(String data) {
        // The anonymous TypeToken subclass keeps the element type that erasure would otherwise
        // drop; with a plain Set class, Gson would not know to build AutoLockCapability values.
        Type type = new TypeToken<Set<AutoLockCapability>>() {
        }.getType();
        return GsonSingleton.get().fromJson(data, type);
    }

    @TypeConverter
    public static Set<HardwareProfile> fromHardwareProfileJson(String data) {
        // Gson matches enum constants by name unless they are annotated, so a renamed constant
        // reads back from stored JSON as null.
        Type type = new TypeToken<Set<HardwareProfile>>() {
        }.getType();
        return GsonSingleton.get().fromJson(data, type);
    }

    @TypeConverter
    public static String fromProfileList(Set<HardwareProfile> profiles) {
        return GsonSingleton.get().toJson(profiles);
    }

    @TypeConverter
    public static Set<UnitySettings.UnityVolume> fromUnityVolumeJson(String data) {
        Type type = new TypeToken<Set<UnitySettings.UnityVolume>>() {
        }.getType();
        return GsonSingleton.get().fromJson(data, type);
    }

    @TypeConverter
    public static String fromVolumeList(Set<UnitySettings.UnityVolume> volumes) {
        return GsonSingleton.get().toJson(volumes);
    }

    @TypeConverter
    public static Set<UnitySettings.UnityOperatingMode> operatingMode(String data) {
        Type type = new TypeToken<Set<UnitySettings.UnityOperatingMode>>() {
        }.getType();
        return GsonSingleton.get().fromJson(data, type);
    }

    @TypeConverter
    public static String operatingMode(Set<UnitySettings.UnityOperatingMode> operatingModes) {
        return GsonSingleton.get().toJson(operatingModes);
    }

    @TypeConverter
    public static Set<UnitySettings.UnityLanguage> fromUnityLanguageJson(String data) {
        Type type = new TypeToken<Set<UnitySettings.UnityLanguage>>() {
        }.getType();
        return GsonSingleton.get().fromJson(data, type);
    }

    @TypeConverter
    public static String fromLanguageList(Set<UnitySettings.UnityLanguage> languages) {
        return GsonSingleton.get().toJson(languages);
    }

    @TypeConverter
    public static Set<WiFiFrequency> fromWiFiFrequencyJson(String data) {
        Type type = new TypeToken<Set<WiFiFrequency>>() {
        }.getType();
        return GsonSingleton.get().fromJson(data, type);
    }

    @TypeConverter
    public static String fromWifiFrequencyList(Set<WiFiFrequency> options) {
        return GsonSingleton.get().toJson(options);
    }

    @TypeConverter
    public static Set<StreamQuality> streamQuality(String data) {
        Type type = new TypeToken<Set<StreamQuality>>() {
        }.getType();
        return GsonSingleton.get().fromJson(data, type);
    }

    @TypeConverter
    public static String streamQuality(Set<StreamQuality> options) {
        return GsonSingleton.get().toJson(options);
    }


    @TypeConverter
    public static int fromAugDeviceType(AugDeviceType type) {
        // This stores the ordinal, so reordering or inserting AugDeviceType constants changes what
        // existing rows mean, and toAugDeviceType must map the same numbers back.
        return type.ordinal();
    }

    @TypeConverter
    public static AugDeviceType toAugDeviceType(int type) {
        return AugDeviceType.fromInt(type);
    }

}
