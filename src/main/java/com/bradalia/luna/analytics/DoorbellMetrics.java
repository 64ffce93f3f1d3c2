/*
 * Wraps another metrics source and extends its JSON with a nested "doorbell" object holding the
 * serial, firmware version, ID and stream protocol.
 */
package com.bradalia.luna.analytics;

import com.bradalia.luna.framework.BaseMetrics;
import com.bradalia.luna.model.Doorbell;
import com.google.gson.JsonObject;

public class DoorbellMetrics implements BaseMetrics {

    public BaseMetrics baseMetrics;
    public Doorbell doorbell;

    public DoorbellMetrics(BaseMetrics base, Doorbell doorbell) {
        this.baseMetrics = base;
        this.doorbell = doorbell;
    }

    @Override
    public JsonObject json() {
        // The object returned by the wrapped source is modified in place and returned, so the
        // doorbell key is added to it rather than to a copy.
        JsonObject jsonObject = baseMetrics.json();

        JsonObject doorbellProperties = new JsonObject();
        doorbellProperties.addProperty("serialNumber", doorbell.getSerial());
        doorbellProperties.addProperty("firmwareVersion", doorbell.getFirmwareVersion());
        doorbellProperties.addProperty("id", doorbell.getID());
        // Any doorbell without WebRTC support is reported as welriro.
        doorbellProperties.addProperty("protocol", doorbell.supportsWebRtc() ? "webrtc" : "welriro");

        jsonObject.add("doorbell", doorbellProperties);

        return jsonObject;
    }
}
