package com.bradalia.ble2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Decides, packet by packet, whether the answer to a pending command has arrived. Data-channel
 * packets look like {header:{magic, command, index}, payload:{...}}; security and OTA packets
 * have no header and are only matched by {@link AnyResponse}.
 */
public abstract class ResponseWatcher {
    public boolean finished;

    public abstract void onPacketReceived(JSONObject packet);

    public boolean isFinished() {
        return finished;
    }

    /** The first packet of any kind answers the command. */
    public static class AnyResponse extends ResponseWatcher {
        @Override
        public void onPacketReceived(JSONObject packet) {
            finished = true;
        }
    }

    /** Nothing answers: the command is finished as soon as it is sent. */
    public static class NoResponse extends ResponseWatcher {
        public NoResponse() {
            finished = true;
        }

        @Override
        public void onPacketReceived(JSONObject packet) {
        }
    }

    /** A Response (or, if allowed, an Acknowledge) whose header names one of the commands. */
    public static class OneResponse extends ResponseWatcher {
        public final List<String> commands;
        public boolean shouldFinishOnAcknowledge;

        public OneResponse(String command) {
            this(new String[] {command});
        }

        public OneResponse(String[] commands) {
            this.commands = Arrays.asList(commands);
        }

        public void setShouldFinishOnAcknowledge(boolean shouldFinishOnAcknowledge) {
            this.shouldFinishOnAcknowledge = shouldFinishOnAcknowledge;
        }

        @Override
        public void onPacketReceived(JSONObject packet) {
            JSONObject header = packet.optJSONObject("header");
            if (header == null || !commands.contains(header.optString("command"))) {
                return;
            }
            String magic = header.optString("magic");
            finished = finished || "Response".equals(magic) || (shouldFinishOnAcknowledge && "Acknowledge".equals(magic));
        }
    }

    /** The GetStatus Response that reports the given status. */
    public static class StatusResponse extends ResponseWatcher {
        public final String status;

        public StatusResponse(String status) {
            this.status = status;
        }

        @Override
        public void onPacketReceived(JSONObject packet) {
            JSONObject header = packet.optJSONObject("header");
            JSONObject payload = packet.optJSONObject("payload");
            finished = finished || header != null && payload != null && "GetStatus".equals(header.optString("command"))
                    && "Response".equals(header.optString("magic")) && status.equals(payload.optString("status"));
        }
    }
}
