package com.bradalia.luna.model.doorbell;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * A doorbell's last report of its health: battery, Wi-Fi signal and when it was sent.
 */
public class Telemetry {
    @SerializedName("battery_soc")
    public int hydraBatteryLevel;

    @SerializedName("signal_level")
    public int wifiSignal;

    public String updated_at;

    @Nullable
    public DateTime getUpdatedDateTime() {
        return updated_at == null ? null : DateTime.parse(updated_at);
    }
}
