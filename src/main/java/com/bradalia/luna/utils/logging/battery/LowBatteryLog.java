/*
 * Builds battery-alert log entries as flat JSON objects of string values. Every entry starts with
 * the current user's best identifier under userId. The static factories then add a userAction tag
 * for the alert being shown, acknowledged or snoozed, plus the battery level as text.
 */
package com.bradalia.luna.utils.logging.battery;

import com.bradalia.luna.model.User;
import com.bradalia.luna.utils.logging.BaseLog;
import com.google.gson.JsonObject;

public class LowBatteryLog implements BaseLog {

    private JsonObject properties = new JsonObject();

    public LowBatteryLog() {
        addProperty("userId", User.currentUser().getBestIdentifier());
    }

    public static LowBatteryLog lowBatteryOk(float batteryLevel) {
        LowBatteryLog lowBatteryLog = new LowBatteryLog();
        lowBatteryLog.addProperty("userAction", "LowBatteryActionOk");
        // The float is stored as its decimal text, e.g. 0.15f becomes "0.15", not as a JSON
        // number.
        lowBatteryLog.addProperty("batteryLevel", String.valueOf(batteryLevel));
        return lowBatteryLog;
    }

    public static LowBatteryLog lowBatteryShown(float batteryLevel) {
        LowBatteryLog lowBatteryLog = new LowBatteryLog();
        lowBatteryLog.addProperty("userAction", "LowBatteryAlertShow");
        lowBatteryLog.addProperty("batteryLevel", String.valueOf(batteryLevel));
        return lowBatteryLog;
    }

    public static LowBatteryLog lowBatterySnooze(float batteryLevel) {
        LowBatteryLog lowBatteryLog = new LowBatteryLog();
        lowBatteryLog.addProperty("userAction", "LowBatteryActionSnooze");
        lowBatteryLog.addProperty("batteryLevel", String.valueOf(batteryLevel));
        return lowBatteryLog;
    }

    private void addProperty(String key, String value) {
        properties.addProperty(key, value);
    }

    @Override
    public JsonObject toJson() {
        return properties;
    }
}
