/*
 * Builds auto-unlock analytics payloads as a Gson JsonObject through chained calls. with() creates
 * a builder and sets the event name, each setter adds one property and returns the same builder,
 * and build() returns the object itself rather than a copy. The nested annotations hold the
 * allowed string values for events, sources, failures and cancel types and are kept only at source
 * level.
 */
package com.bradalia.luna.system.autounlock;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AutoUnlockMetrics {

    public static final String AUTO_UNLOCK_INFO = "au_info";

    public JsonObject json = new JsonObject();

    /**
     * Starts every payload with an event property, taken from the AutoUnlockMetricsEvent values.
     */
    public static AutoUnlockMetrics with(@AutoUnlockMetricsEvent @NonNull String event) {
        AutoUnlockMetrics metrics = new AutoUnlockMetrics();
        metrics.json.addProperty("event", event);
        return metrics;
    }

    @CheckResult
    public JsonObject build() {
        // Returns the same live object, so any setter called after build() still changes the
        // returned JSON.
        return json;
    }

    public AutoUnlockMetrics setSuccess(boolean success) {
        // Maps the boolean to the strings Success or Failure; a second call replaces the earlier
        // value.
        json.addProperty("au_result", success ? "Success" : "Failure");
        return this;
    }

    public AutoUnlockMetrics setUserDescription(@NonNull String userDescription) {
        json.addProperty("au_user_description", userDescription);
        return this;
    }

    public AutoUnlockMetrics setEnabled(boolean enabled) {
        json.addProperty("au_enabled", enabled);
        return this;
    }

    public AutoUnlockMetrics setLockType(@NonNull String lockType) {
        json.addProperty("au_lock_type", lockType);
        return this;
    }

    public AutoUnlockMetrics setCancelType(@NonNull String cancelType) {
        json.addProperty("au_cancel_type", cancelType);
        return this;
    }

    public AutoUnlockMetrics setFailureType(@NonNull String failureType) {
        json.addProperty("au_problem_category", failureType);
        return this;
    }

    public AutoUnlockMetrics source(@NonNull String source) {
        json.addProperty("au_source", source);
        return this;
    }

    /**
     * The string constants inside these annotations are fixed values for lint checking and are not
     * present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoUnlockMetricsEvent {
        String INITIATED_UNLOCK_ATTEMPT = "AutoUnlockInitiateUnlockAttempt";
        String ATTEMPT_COMPLETED = "AutoUnlockUnlockAttemptCompleted";
        String ENABLED_STATUS_CHANGED = "AutoUnlockEnabledStatusChanged";
        String REPORT_PROBLEM = "AutoUnlockReportProblem";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoUnlockSource {
        String SETUP = "AutoUnlockSetup";
        String BLE_SOURCE = "Bluetooth";
        String WIFI_SOURCE = "Wifi";
        String LOCATION_SOURCE = "Location";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoUnlockFailure {
        String SPURIOUS_UNLOCK = "Unlocked_When_Not_Expected";
        String DELAYED_AUTO_UNLOCK = "Unlocked_Too_Late";
        String INCORRECT_MODE_CHANGE = "Unexpected_Home_Away_Switch";
        String NO_AU_WHEN_EXPECTED = "Did_Not_Unlock_When_Expected";
        String OTHER = "Other";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoUnlockCancel {
        String BLE_OPERATION_ERROR = "BLEOperationError";
        String TIMED_OUT = "TimedOut";
        String DEVICE_REBOOT = "DeviceReboot";
    }
}
