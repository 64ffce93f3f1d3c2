/*
 * Builds JSON analytics events for doorbell live-video calls (call state steps, call end, stream
 * errors, TCP wake-up outcomes, watch-live funnel outcomes and wait timings) and sends them
 * through WorkRequestSubmitter. The deprecated path creates an instance whose constructor fills a
 * flat payload with device and doorbell fields; static factories add event fields, and the caller
 * reads the result via build(). The submit* methods instead start from
 * DoorbellMetrics(...).json(), nest event fields under "eventData", and submit the payload
 * themselves. Both call-step paths share the static clock fields, so a call's step sequence should
 * open with an UNKNOWN step to reset its start time. addTelemetry attaches battery, signal and
 * data-age figures under the payload's "doorbell" object.
 */
package com.bradalia.luna.system.videostream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradalia.luna.Luna;
import com.bradalia.luna.analytics.DoorbellMetrics;
import com.bradalia.luna.analytics.MobileMetrics;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.doorbell.Telemetry;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorbellStreamMetrics {

    public static final Logger logger = LoggerFactory.getLogger(DoorbellStreamMetrics.class);

    /**
     * Time the current call sequence was reset; "cumulative" is measured from here by both with()
     * and submitCallStep.
     */
    public static long callStartMillis = 0;
    /**
     * Time of the previous call step; "split" is the gap from this to the new step.
     */
    public static long lastStateMillis = 0;
    /**
     * Previous step name, reported as "oldState"; null before any step, which forces a reset on
     * the next step.
     */
    public static String currentState = null;
    /**
     * Carrier name shared by all instances, filled lazily by the constructor and reused
     * afterwards.
     */
    public static String carrierName;

    /**
     * Flat event object filled by the deprecated constructor and factories; build() hands back
     * this same object.
     */
    public JsonObject payload = new JsonObject();

    /**
     * Reasons recorded in the "streamError" field by reportErrorWith and submitError.
     */
    public @interface StreamError {
        String ICE_ERROR = "ICE Error";
        String OFFER_ERROR = "Offer Error";
        String OFFER_TIMEOUT = "Offer Timeout";
        String BUFFERING_TIMEOUT = "Buffering Timeout";
        String SIGNAL_LOST = "Signal Lost";
    }

    /**
     * Does nothing unless telemetry is non-null and the payload already has a "doorbell" entry.
     * Each age unit is a full total rather than a breakdown: telemetry 90 minutes old gives days
     * 0, hours 1, minutes 90. "millis" uses absolute epoch time, while the unit counts compare
     * local date-times.
     */
    public static void addTelemetry(@NonNull JsonObject payload, @Nullable Telemetry telemetry) {
        if (telemetry != null && payload.has("doorbell")) {
            JsonObject doorbellObject = payload.get("doorbell").getAsJsonObject();
            JsonObject payloadTelemetry = new JsonObject();
            payloadTelemetry.addProperty("batterySOC", telemetry.hydraBatteryLevel);
            payloadTelemetry.addProperty("doorbellRSSI", telemetry.wifiSignal);
            DateTime telemetryDateTime = telemetry.getUpdatedDateTime();
            if (telemetryDateTime != null) {
                JsonObject age = new JsonObject();
                LocalDateTime now = LocalDateTime.now();
                age.addProperty("millis", System.currentTimeMillis() - telemetryDateTime.getMillis());
                int days = Days.daysBetween(telemetryDateTime.toLocalDateTime(), now).getDays();
                age.addProperty("days", days);
                int hours = Hours.hoursBetween(telemetryDateTime.toLocalDateTime(), now).getHours();
                age.addProperty("hours", hours);
                int minutes = Minutes.minutesBetween(telemetryDateTime.toLocalDateTime(), now).getMinutes();
                age.addProperty("minutes", minutes);
                payloadTelemetry.add("age", age);
            }
            doorbellObject.add("telemetry", payloadTelemetry);
        }
    }

    /**
     * Step names for the call-step events; UNKNOWN marks the start of a new call and resets the
     * shared clock.
     */
    public @interface State {
        String UNKNOWN = "Unknown";
        String INITIALIZED = "Initialized";
        String PREPARING = "Preparing";
        String PREPARED = "Prepared";
        String STREAMING = "Streaming";
        String ERROR = "Error";
        String CLOSING = "Closing";
        String CLOSED = "Closed";
    }

    public @interface EndingCallStatus {
        String USER_CANCEL = "User Cancel";
        String SUCCESS = "Success";
        String FAILURE = "Failure";
        String AUDIO_SUCCESS = "Audio Success";
    }

    /**
     * Wake-up outcomes; getStatusCode turns them into numeric codes for the deprecated path, and
     * HTTP_ERROR falls through to 0 there.
     */
    public @interface TCPWakeUpState {
        String ONLINE = "online";
        String OFFLINE = "offline";
        String CANCEL = "cancel";
        String TIMEOUT = "timeout";
        String LOCAL_TIMEOUT = "local_timeout";
        String ERROR = "error";
        String HTTP_ERROR = "http_error";
    }

    /**
     * Funnel outcomes; only the two cancel values add a cancel time, and in submitWatchLiveFunnel
     * the two failure values add a failed time.
     */
    public @interface WatchLiveFunnelState {
        String DEAD = "dead";
        String WAKEUP_CANCEL = "wakeupCancel";
        String WAKEUP_FAILED = "wakeupFailed";
        String VIDEO_CANCEL = "videoCancel";
        String STREAM_FAILED = "streamFailed";
        String SUCCESS = "success";
        String BATTERY_DEAD = "batteryDead";
    }

    /**
     * @deprecated use {@link #submitCallStep(String, Doorbell, Long)} instead.
     */
    @Deprecated
    public static DoorbellStreamMetrics with(@NonNull @State String state, Doorbell doorbell, long sessionId, Context context) {

        // The constructor adds the common device and doorbell fields before the step fields go on.
        DoorbellStreamMetrics metrics = new DoorbellStreamMetrics(doorbell, sessionId);

        long now = System.currentTimeMillis();

        // Example: an UNKNOWN step at t=1000 yields split -1 and cumulative 0; a PREPARING step at
        // t=1300 then yields oldState Unknown, split 300 and cumulative 300.
        if (currentState == null || state.equals(State.UNKNOWN)) {
            currentState = State.UNKNOWN;
            callStartMillis = now;
        }

        metrics.payload.addProperty("event", "VulcanCall");
        metrics.payload.addProperty("oldState", currentState);
        metrics.payload.addProperty("newState", state);
        // UNKNOWN gets -1 because lastStateMillis still holds the previous call's last step.
        metrics.payload.addProperty("split", state.equals(State.UNKNOWN) ? -1 : now - lastStateMillis);
        metrics.payload.addProperty("cumulative", now - callStartMillis);

        metrics.payload.addProperty("connectivity", "p2p");

        // If there is no ConnectivityManager or no active network, "network" is "unknown".
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
            // anything other than wifi is reported as mobile
            boolean wifi = connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
            metrics.payload.addProperty("network", wifi ? "wifi" : "mobile");
        } else {
            metrics.payload.addProperty("network", "unknown");
        }

        // The clock and state are updated only after the payload is written, so this event reports
        // the previous step as oldState and split.
        lastStateMillis = now;
        currentState = state;

        return metrics;
    }

    @Deprecated
    public DoorbellStreamMetrics(Doorbell doorbell, long sessionId) {
        // The Build values are null-guarded so every payload carries all four device keys.
        payload.addProperty("clientVersion", "9.5.3");
        payload.addProperty("firmwareVersion", doorbell.getFirmwareVersion());
        payload.addProperty("android_os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
        payload.addProperty("android_manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
        payload.addProperty("android_brand", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
        payload.addProperty("android_model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
        // Both "protocol" and "library" depend only on supportsWebRtc.
        payload.addProperty("protocol", doorbell.supportsWebRtc() ? "webrtc" : "welriro");
        payload.addProperty("doorbellSN", doorbell.getSerial());
        payload.addProperty("doorbellID", doorbell.getID());
        payload.addProperty("library", doorbell.supportsWebRtc() ? "GoogleWebRTC" : "WelriRo");
        payload.addProperty("platform", "android");
        payload.addProperty("group", TextUtils.isEmpty(AppFeaturesModel.getGroupName()) ? "ga" : AppFeaturesModel.getGroupName());

        // "sessionID" is added only for WebRTC doorbells with a non-zero id, so the zero-id
        // callers below never include it.
        if (doorbell.supportsWebRtc()) {
            if (sessionId != 0) {
                payload.addProperty("sessionID", Long.toString(sessionId));
            }
        }

        // When no carrier name is cached, it is looked up and cached but not added to this
        // payload. So the first instance lacks "android_carrier" and later ones get it. If the
        // operator name comes back empty, the lookup repeats on each construction. Any Throwable
        // from the lookup is logged and swallowed.
        if (TextUtils.isEmpty(carrierName)) {
            try {
                TelephonyManager tm = Luna.getApp().getSystemService(TelephonyManager.class);
                if (tm != null) {
                    carrierName = tm.getNetworkOperatorName();
                }
            } catch (Throwable t) {
                logger.error("Can't get carrier name");
            }
        } else {
            payload.addProperty("android_carrier", carrierName);
        }
    }

    /**
     *
     * @deprecated use {@link #submitError(String, Doorbell, Long)} instead.
     */
    @Deprecated
    public static DoorbellStreamMetrics reportErrorWith(@NonNull @StreamError String reason, Doorbell doorbell, long sessionId) {
        // Flat-payload error event; the caller must call build() and submit the result.
        DoorbellStreamMetrics metrics = new DoorbellStreamMetrics(doorbell, sessionId);
        metrics.payload.addProperty("event", "VulcanStreamError");
        metrics.payload.addProperty("streamError", reason);
        return metrics;
    }

    @Deprecated
    public JsonObject build() {
        return payload;
    }

    /**
     * 
     * @deprecated use {@link #submitCallEnd(String, Doorbell, Long)} instead.
     */
    @Deprecated
    public static DoorbellStreamMetrics callEndMetrics(@NonNull @EndingCallStatus String reason, Doorbell doorbell, long sessionId) {
        DoorbellStreamMetrics metrics = new DoorbellStreamMetrics(doorbell, sessionId);
        metrics.payload.addProperty("event", "VulcanCallEnd");
        metrics.payload.addProperty("vulcanResult", reason);
        return metrics;
    }

    /**
     * 
     * @deprecated use {@link #submitWatchLiveExperience(long, long, Doorbell, Long)} instead.
     */
    @Deprecated
    public static DoorbellStreamMetrics watchLiveExperienceMetrics(Doorbell doorbell, long sessionId, float timeToPresence, float totalUserWait) {
        // timeToVideo is derived rather than measured: a presence time of 2.5 and a total wait of
        // 6.0 give 3.5, in whatever unit the caller passes.
        DoorbellStreamMetrics metrics = new DoorbellStreamMetrics(doorbell, sessionId);
        metrics.payload.addProperty("event", "WatchLiveUserExperience");

        JsonObject time = new JsonObject();
        time.addProperty("timeToPresence", timeToPresence);
        time.addProperty("timeToVideo", totalUserWait - timeToPresence);
        time.addProperty("totalUserWait", totalUserWait);
        metrics.payload.add("watchLiveMetrics", time);
        return metrics;
    }

    @Deprecated
    public static DoorbellStreamMetrics watchLiveFunnelMetrics(Doorbell doorbell, long sessionId, @WatchLiveFunnelState String outcome, long start, @Nullable Telemetry telemetry) {
        // End time is taken before construction, so building the payload does not add to the
        // measured duration.
        long end = System.currentTimeMillis();
        DoorbellStreamMetrics metrics = new DoorbellStreamMetrics(doorbell, sessionId);
        metrics.payload.addProperty("event", "WatchLiveUserAttempt");

        JsonObject submetrics = new JsonObject();
        submetrics.addProperty("outcome", outcome);

        if (telemetry != null) {
            submetrics.addProperty("batterySOC", telemetry.hydraBatteryLevel);
            submetrics.addProperty("doorbellRSSI", telemetry.wifiSignal);
            DateTime dt = telemetry.getUpdatedDateTime();
            if (dt != null) {
                JsonObject age = new JsonObject();
                LocalDateTime now = LocalDateTime.now();
                int hours = Hours.hoursBetween(dt.toLocalDateTime(), now).getHours();
                age.addProperty("hours", hours);
                int days = Days.daysBetween(dt.toLocalDateTime(), now).getDays();
                age.addProperty("days", days);
                int minutes = Minutes.minutesBetween(dt.toLocalDateTime(), now).getMinutes();
                age.addProperty("minutes", minutes);
                submetrics.add("age", age);
            }
        }

        // cancelTime is in seconds here: start 10000 and end 12500 give 2.5.
        if (WatchLiveFunnelState.WAKEUP_CANCEL.equals(outcome) || WatchLiveFunnelState.VIDEO_CANCEL.equals(outcome)) {
            float cancelSeconds = (float) (end - start) / 1000f;
            submetrics.addProperty("cancelTime", cancelSeconds);
        }
        metrics.payload.add("watchLiveMetrics", submetrics);
        return metrics;
    }

    /**
     * Uses the same static clock and state as with(), so mixing the two methods within one call
     * continues a single sequence. The step fields go under "eventData", and the payload is
     * submitted directly.
     */
    public static void submitCallStep(@NonNull @State String step, Doorbell doorbell, @Nullable Long sessionId) {

        long now = System.currentTimeMillis();

        JsonObject payload = new DoorbellMetrics(new MobileMetrics(), doorbell).json();
        payload.addProperty("event", "VulcanCall");

        if (currentState == null || step.equals(State.UNKNOWN)) {
            currentState = State.UNKNOWN;
            callStartMillis = now;
        }

        JsonObject eventData = new JsonObject();

        // sessionId passes through formatSessionId, so a null or zero id is sent as the text
        // "null".
        eventData.addProperty("sessionId", formatSessionId(sessionId));
        eventData.addProperty("oldState", currentState);
        eventData.addProperty("newState", step);
        eventData.addProperty("split", step.equals(State.UNKNOWN) ? -1 : now - lastStateMillis);
        eventData.addProperty("cumulative", now - callStartMillis);

        payload.add("eventData", eventData);

        lastStateMillis = now;
        currentState = step;

        WorkRequestSubmitter.submit(payload);
    }

    /**
     * Both null and 0 map to "null", making them indistinguishable downstream; 42L becomes "42".
     */
    public static String formatSessionId(@Nullable Long sessionId) {
        if (sessionId == null || sessionId == 0L) {
            return "null";
        } else {
            return Long.toString(sessionId);
        }
    }

    /**
     * Leaves the step clock and currentState untouched, so the next call's timing resets only when
     * a step is UNKNOWN or currentState is null.
     */
    public static void submitCallEnd(@NonNull @EndingCallStatus String reason, Doorbell doorbell, @Nullable Long sessionId) {
        JsonObject payload = new DoorbellMetrics(new MobileMetrics(), doorbell).json();
        payload.addProperty("event", "VulcanCallEnd");

        JsonObject eventData = new JsonObject();
        eventData.addProperty("sessionId", formatSessionId(sessionId));
        eventData.addProperty("vulcanResult", reason);

        payload.add("eventData", eventData);

        WorkRequestSubmitter.submit(payload);
    }

    /**
     * Same layout as submitCallEnd, with the reason under "streamError".
     */
    public static void submitError(@NonNull @StreamError String reason, Doorbell doorbell, @Nullable Long sessionId) {
        JsonObject payload = new DoorbellMetrics(new MobileMetrics(), doorbell).json();
        payload.addProperty("event", "VulcanStreamError");

        JsonObject eventData = new JsonObject();
        eventData.addProperty("sessionId", formatSessionId(sessionId));
        eventData.addProperty("streamError", reason);

        payload.add("eventData", eventData);

        WorkRequestSubmitter.submit(payload);
    }

    /**
     * Submits only for doorbells that support TCP wake-up; the status code is derived from the
     * reason through getStatusCode.
     */
    @Deprecated
    public static void submitTcpWakeUpState(Doorbell doorbell, Telemetry telemetry,
                                            @TCPWakeUpState String reason) {
        if (doorbell.supportsTcpWakeup()) {
            WorkRequestSubmitter.submit(tcpWakeUpMetrics(doorbell, telemetry, reason).build());
        }
    }

    /**
     * Unlike the deprecated variant, the status code comes from the caller instead of
     * getStatusCode. Doorbells without TCP wake-up support are skipped.
     */
    public static void submitTcpWakeupState(@TCPWakeUpState String state, Doorbell doorbell,
                                            Telemetry telemetry, int statusCode) {

        if (!doorbell.supportsTcpWakeup()) {
            return;
        }

        JsonObject payload = new DoorbellMetrics(new MobileMetrics(), doorbell).json();
        payload.addProperty("event", "TCPWakeupUserPerspective");

        JsonObject eventData = new JsonObject();
        eventData.addProperty("outcome", state);
        eventData.addProperty("statusCode", statusCode);

        // Telemetry goes into the base payload's "doorbell" object, not into eventData, and is
        // skipped if that object is absent.
        addTelemetry(payload, telemetry);

        payload.add("eventData", eventData);

        WorkRequestSubmitter.submit(payload);
    }

    @Deprecated
    public static DoorbellStreamMetrics tcpWakeUpMetrics(Doorbell doorbell, @Nullable Telemetry telemetry, @TCPWakeUpState String reason) {
        // Built with session id 0, so the constructor adds no "sessionID".
        DoorbellStreamMetrics metrics = new DoorbellStreamMetrics(doorbell, 0);
        metrics.payload.addProperty("event", "TCPWakeupUserPerspective");

        JsonObject submetrics = new JsonObject();
        submetrics.addProperty("outcome", reason);
        // Codes follow getStatusCode, for example timeout gives 408 and online gives 200.
        submetrics.addProperty("statusCode", getStatusCode(reason));

        if (telemetry != null) {
            submetrics.addProperty("batterySOC", telemetry.hydraBatteryLevel);
            submetrics.addProperty("doorbellRSSI", telemetry.wifiSignal);
            DateTime dt = telemetry.getUpdatedDateTime();
            if (dt != null) {
                JsonObject age = new JsonObject();
                LocalDateTime now = LocalDateTime.now();
                int hours = Hours.hoursBetween(dt.toLocalDateTime(), now).getHours();
                age.addProperty("hours", hours);
                int days = Days.daysBetween(dt.toLocalDateTime(), now).getDays();
                age.addProperty("days", days);
                int minutes = Minutes.minutesBetween(dt.toLocalDateTime(), now).getMinutes();
                age.addProperty("minutes", minutes);
                submetrics.add("age", age);
            }
        }

        metrics.payload.add("TCPWakeupUserMetrics", submetrics);
        return metrics;
    }

    /**
     * The sign separates a local timeout (-408) from a reported timeout (408). CANCEL, HTTP_ERROR
     * and any unlisted string give 0. A null reason throws NullPointerException from the String
     * switch.
     */
    public static int getStatusCode(@TCPWakeUpState String reason) {
        int code = 0;
        switch (reason) {
            case TCPWakeUpState.ONLINE:
                code = 200;
                break;
            case TCPWakeUpState.OFFLINE:
                code = 412;
                break;
            case TCPWakeUpState.CANCEL:
                code = 0;
                break;
            case TCPWakeUpState.TIMEOUT:
                code = 408;
                break;
            case TCPWakeUpState.LOCAL_TIMEOUT:
                code = -408;
                break;
            case TCPWakeUpState.ERROR:
                code = -1;
                break;
        }
        return code;
    }

    /**
     * 
     * @deprecated use {@link #submitWatchLiveFunnel(String, Doorbell, Long, long, Telemetry)} instead.
     */
    @Deprecated
    public static void submitWakeUpFunnelState(@WatchLiveFunnelState String outcome, Doorbell doorbell, Telemetry telemetry, long start) {
        // Always sends session id 0, so the payload has no "sessionID", and cancelTime is reported
        // in seconds.
        WorkRequestSubmitter.submit(watchLiveFunnelMetrics(doorbell, 0, outcome, start, telemetry).build());
    }

    /**
     * cancelTime and failedTime here are in milliseconds, unlike the seconds in
     * watchLiveFunnelMetrics: start 10000 and end 12500 give 2500.
     */
    public static void submitWatchLiveFunnel(@WatchLiveFunnelState String outcome, Doorbell doorbell, @Nullable Long sessionId, long start, Telemetry telemetry) {

        long end = System.currentTimeMillis();
        JsonObject payload = new DoorbellMetrics(new MobileMetrics(), doorbell).json();
        payload.addProperty("event", "WatchLiveUserAttempt");

        JsonObject eventData = new JsonObject();
        eventData.addProperty("sessionId", formatSessionId(sessionId));
        eventData.addProperty("outcome", outcome);

        addTelemetry(payload, telemetry);

        // One elapsed value feeds both timing fields; the funnel outcomes are distinct, so at most
        // one of them is added.
        long elapsedMillis = end - start;

        if (WatchLiveFunnelState.WAKEUP_CANCEL.equals(outcome) || WatchLiveFunnelState.VIDEO_CANCEL.equals(outcome)) {
            eventData.addProperty("cancelTime", elapsedMillis);
        }

        if (WatchLiveFunnelState.WAKEUP_FAILED.equals(outcome) || WatchLiveFunnelState.STREAM_FAILED.equals(outcome)) {
            eventData.addProperty("failedTime", elapsedMillis);
        }

        payload.add("eventData", eventData);

        WorkRequestSubmitter.submit(payload);
    }

    /**
     * Timings are in milliseconds, and timeToVideo is derived as the difference: 1200 to presence
     * and 4000 total give 2800. Unlike the other submit methods, this one has no telemetry step.
     */
    public static void submitWatchLiveExperience(
        long timeToPresenceMillis,
        long totalUserWaitMillis,
        Doorbell doorbell,
        @Nullable Long sessionId) {
        JsonObject payload = new DoorbellMetrics(new MobileMetrics(), doorbell).json();
        payload.addProperty("event", "WatchLiveUserExperience");

        JsonObject timing = new JsonObject();
        timing.addProperty("sessionId", formatSessionId(sessionId));
        timing.addProperty("timeToPresence", timeToPresenceMillis);
        timing.addProperty("timeToVideo", totalUserWaitMillis - timeToPresenceMillis);
        timing.addProperty("totalUserWait", totalUserWaitMillis);

        payload.add("eventData", timing);

        WorkRequestSubmitter.submit(payload);
    }

}
