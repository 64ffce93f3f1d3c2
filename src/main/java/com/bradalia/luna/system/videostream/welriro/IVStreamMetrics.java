/*
 * Collects the state of one doorbell video call in a single static session and, when the call
 * ends, posts a summary event for the doorbell. startSession creates the session, and the static
 * setters called during the call fill it in; each setter does nothing while no session exists.
 * endSession builds a JSON record from the session, device and carrier details and from the
 * doorbell's fetched telemetry, then posts it with retries. The session is cleared only after that
 * post succeeds. The static ivServerReceived and awakeNoProxyReceived flags sit outside the
 * session object, so startSession does not reset them.
 */
package com.bradalia.luna.system.videostream.welriro;

import android.os.Build;

import com.bradalia.luna.Injector;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.videostream.DoorbellStreamController.StreamType;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.RetryWithDelay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IVStreamMetrics {

    public final static Logger logger = LoggerFactory.getLogger(IVStreamMetrics.class);

    /**
     * The call currently being measured, or null between calls; replaced by startSession and
     * cleared by endSession's success callback.
     */
    public static IVStreamMetrics session;

    public static boolean ivServerReceived;
    public static boolean awakeNoProxyReceived;

    public String callID;
    public boolean doorbellCallCredentialsReceived;
    public boolean doorbellResponded = false;
    public IVStreamController.DoorbellProxyInfo proxyInfo = null;
    public Doorbell doorbell;

    public StreamType streamType = null;
    public String proxyType;

    /**
     * Both times hold -1 until set; endSession treats a firstFrameTime above 0 as proof that video
     * arrived.
     */
    public long startTime = -1L;
    public long firstFrameTime = -1L;

    public IVStreamController.IVStreamState streamState;

    /**
     * Counted by incrementRestart; endSession adds a successful operation only when this is 0 or
     * 1.
     */
    public int retries = 0;

    public <T extends AugDevice> IVStreamMetrics(T device, StreamType streamType, long startTime) {
        logger.debug("set {}, {} \t \t time: {}", device, streamType,
                System.currentTimeMillis());

        // Only doorbell devices fill this field, and endSession returns without logging when it is
        // null.
        if (device.isDoorbell()) {
            doorbell = device.getAsDoorbell();
        }

        if (streamType != null) {
            this.streamType = streamType;
        }

        this.startTime = startTime;
        logger.debug("call start: {}", startTime);
    }

    /**
     * Used as the collect seed factory so that telemetry entries are added into logsToSend itself
     * rather than into a new object.
     */
    public static JsonObject passThrough(JsonObject in) throws Exception {
        return in;
    }

    public static void markDoorbellResponded() {
        if (session == null) {
            return;
        }

        // startSession always passes the current time, so this check only rules out an object
        // built with a negative start time.
        if (session.startTime > -1L) {
            logger.debug("callStart >1; setDoorbellResponded");
            session.doorbellResponded = true;
        }
    }

    public static Single<JsonObject> postEventLog(JsonObject json) {
        return postEventLog(session.doorbell.getID(), json);
    }

    /**
     * On an IOException this waits for the network observer's first true value and then calls
     * itself again. Any other error is passed on to the subscriber unchanged.
     */
    private static Single<JsonObject> postEventLog(String doorbellID, JsonObject json) {
        return AugustAPIClient.postDoorbellEventLog(doorbellID, json)
                .retryWhen(new RetryWithDelay(10, 1L, TimeUnit.SECONDS))
                .onErrorResumeNext(err -> {
                    logger.debug("Error while posting log - {}", json, err);
                    if (err instanceof IOException) {
                        return Injector.get().networkObserver()
                                .observe()
                                .filter(connected -> connected)
                                .firstElement()
                                .flatMapSingle(t -> postEventLog(doorbellID, json));
                    }

                    return Single.error(err);
                });
    }

    public static synchronized void endSession() {
        logger.debug("endSession");

        if (session == null || session.doorbell == null) {
            logger.error("doorbell is null - ignoring");
            return;
        }

        // For example, a call that showed a frame after one restart counts as a success, but after
        // two restarts it does not.
        if (session.firstFrameTime > 0 && session.retries < 2) {
            Prefs.incrementSuccessfulDeviceOperations(AugDeviceType.DOORBELL, session.doorbell);
        }

        JsonObject logsToSend = new JsonObject();
        logsToSend.addProperty("platform", "Android");
        logsToSend.addProperty("android_version",
                "Android SDK " + Build.VERSION.SDK_INT);
        logsToSend.addProperty("app_version", "9.5.3");
        logsToSend.addProperty("device_manufacturer", Build.MANUFACTURER);
        logsToSend.addProperty("device_model", Build.MODEL);
        logsToSend.addProperty("event", "EndVideoCallLog");
        logsToSend.addProperty("firmwareVersion",
                session.doorbell.getFirmwareVersion());
        logsToSend.addProperty("my_timestamp", System.currentTimeMillis());
        logsToSend.addProperty("callType",
                session.streamType == StreamType.BUTTON_PUSH
                        ? "ButtonPush"
                        : "MobileInitiated");
        logsToSend.addProperty("ending_status", session.getEndingStatus());
        logsToSend.addProperty("callRecordID", session.callID);
        logsToSend.addProperty("retries", session.retries);
        // Whole elapsed milliseconds divided as a double, so 4500 ms since start is logged as 4.5.
        logsToSend.addProperty("durationToResultInSeconds",
                (System.currentTimeMillis() - session.startTime) / 1000.0);
        // A frame seen gives VideoSuccess. Otherwise, a doorbell reply marked by
        // markDoorbellResponded gives UserCancel, and no reply at all gives DoorbellNeverOnline.
        logsToSend.addProperty("videoCallResult",
                session.firstFrameTime > 0
                        ? "VideoSuccess"
                        : session.doorbellResponded
                                ? "UserCancel"
                                : "DoorbellNeverOnline");

        for (Map.Entry<String, JsonElement> metric : AugustUtils.Connectivity
                .getCarrierMetrics()
                .entrySet()) {
            logsToSend.add(metric.getKey(), metric.getValue());
        }

        // The session and doorbell ID are captured now because the fetch and post finish
        // asynchronously, after a new session may have started.
        final IVStreamMetrics ended = session;
        final String doorbellID = session.doorbell.getID();
        // Each entry of the fetched doorbell's telemetry object is added to logsToSend, and Gson's
        // add replaces a key of the same name set earlier.
        AugustAPIClient.getRawDoorbell(doorbellID)
                .flattenAsFlowable(jsonObject -> jsonObject
                        .getAsJsonObject("telemetry")
                        .entrySet())
                .collect(() -> passThrough(logsToSend), (json, access) ->
                        json.add(access.getKey(), access.getValue()))
                .doOnSuccess(json -> logger.warn("logging json: {}", json))
                .flatMap(json -> postEventLog(doorbellID, json))
                .subscribe(unused -> {
                    logger.debug("Sent logs to kibana for record keeping.");
                    synchronized (IVStreamMetrics.class) {
                        // The session is cleared only if no newer session replaced it during the
                        // post. After a failed post the session is left in place.
                        if (session == ended) {
                            session = null;
                        }
                    }
                },
                err -> logger.warn("Failed to send Kibana logs."));
    }

    /**
     * Milliseconds since the session start, or -1 when there is no session.
     */
    public static long getCallDuration() {
        if (session == null) {
            return -1L;
        }

        return System.currentTimeMillis() - session.startTime;
    }

    public static void incrementRestart() {
        if (session == null) {
            return;
        }

        logger.debug("incrementRestart");
        ++session.retries;
    }

    public static void setAwakeNoProxyReceived() {
        if (session == null) {
            return;
        }

        logger.debug("setAwakeNoProxyReceived");
        // Set on the static flag, not on the session, though the session check above still gates
        // it.
        awakeNoProxyReceived = true;

        markDoorbellResponded();
    }

    public static void setAwakeReceived(IVStreamController.DoorbellProxyInfo dpi) {
        if (session == null) {
            return;
        }

        logger.debug("setAwakeReceived - {}", dpi);
        session.proxyInfo = dpi;

        markDoorbellResponded();
    }

    public static void setCallID(String callID) {
        if (session == null) {
            return;
        }

        logger.debug("setCallID - {}", callID);
        session.callID = callID;
    }

    public static void setDoorbellCallCredentialsReceived() {
        if (session == null) {
            return;
        }

        logger.debug("setDoorbellCallCredentialsReceived");
        session.doorbellCallCredentialsReceived = true;
    }

    public static void setFirstFrameSeen() {
        if (session == null) {
            return;
        }

        // Only the first frame time is kept; later calls log an error and leave it unchanged.
        if (session.firstFrameTime != -1L) {
            logger.error("setFirstFrameSeen - error");
            return;
        }

        logger.debug("setFirstFrameSeen - set");
        session.firstFrameTime = System.currentTimeMillis();
    }

    public static void setIVServerReceived() {
        logger.debug("setIVServerReceived");
        ivServerReceived = true;
    }

    /**
     * Unlike the other setters, this one has no session check of its own; markDoorbellResponded
     * performs it.
     */
    public static void setPongReceived() {
        logger.debug("setPongReceived");
        markDoorbellResponded();
    }

    public static void setProxyType(String proxyType) {
        // The first proxy type set in a session is kept, and later attempts are logged as errors.
        if (session == null || session.proxyType != null) {
            logger.error("setProxyType - error- {}", proxyType);
            return;
        }

        logger.debug("setProxyType - {}", proxyType);
        session.proxyType = proxyType;
    }

    public static void setStreamState(IVStreamController.IVStreamState streamState) {
        if (session == null) {
            return;
        }

        logger.debug("setStreamState - {}", streamState);
        session.streamState = streamState;
    }

    /**
     * Replaces any existing session, even one whose end-of-call post is still pending.
     */
    public static synchronized <T extends AugDevice> void startSession(T device, StreamType streamType) {
        session = new IVStreamMetrics(device, streamType, System.currentTimeMillis());
    }

    /**
     * Turns the last recorded stream state into the ending label sent by endSession; a null state
     * gives "Unknown".
     */
    public final String getEndingStatus() {
        if (streamState == null)
        {
            return "Unknown";
        }

        switch (streamState) {
            case PREPARING_DEPENDENCIES: {
                // Names each dependency still missing, joined by '-'. For example, with the IV
                // server not received, credentials received and awakeNoProxy not set, the result
                // is "WaitingForIVServerFetch-WaitingForDoorbellAwake".
                StringBuilder ret = new StringBuilder();

                if (!ivServerReceived) {
                    ret.append("WaitingForIVServerFetch").append('-');
                }

                if (!doorbellCallCredentialsReceived) {
                    ret.append("WaitingForAVSessionInfo").append('-');
                }

                // Without awakeNoProxy the label is WaitingForDoorbellAwake whatever proxyInfo
                // holds. With awakeNoProxy set but no proxyInfo, the label is
                // WaitingForDoorbellAwakeWithAwakeNoProxy.
                if (!awakeNoProxyReceived || proxyInfo == null) {
                    if (!awakeNoProxyReceived) {
                        ret.append("WaitingForDoorbellAwake");
                    }
                    else {
                        ret.append("WaitingForDoorbellAwakeWithAwakeNoProxy");
                    }

                    ret.append('-');
                }

                // Drops the trailing '-' left by the last appended label. If nothing was missing,
                // the generic label is returned instead.
                if (ret.length() > 0) {
                    ret.deleteCharAt(ret.length() - 1);
                    return ret.toString();
                }
                else {
                    ret.append("WaitingForDependenciesGeneric");
                }

                return ret.toString();
            }
            case IDLE:
                return "ReadyToConnect";
            case OPEN_PROXY_CONNECTION:
                return "StartingConnectionToProxy";
            case AWAITING_FIRST_VIDEO_FRAME:
                return "WaitingForFirstFrame";
            case STREAMING_VIDEO:
                return "Streaming";
            case RESTARTING_VIDEO:
                return "WaitingForRestart";
            case ENDING:
                return "EndingStream";
            default:
                return "Unknown";
        }
    }
}
