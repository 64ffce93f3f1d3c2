package com.bradalia.luna.model.intermediary;

import androidx.annotation.Nullable;

import com.bradalia.ble2.LockInfo;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The feature switches the server gives the app, one row under FEATURES_KEY. The static getters
 * read that row and fall back to defaults when there is none or a value is unset.
 */
public class AppFeaturesModel extends BaseModel {
    public static final String FEATURES_KEY = "app.features";

    static final int DEFAULT_TCP_WAKEUP_TIMEOUT_MS = 10000;
    static final int DEFAULT_VULCAN_RECONNECT_ATTEMPTS = 3;
    static final int DEFAULT_VULCAN_RECONNECT_TIMEOUT_S = 30;

    public String id = FEATURES_KEY;

    /** Test group the user is in, reported with the metrics. */
    public String group;

    /** "webrtc" or another video protocol to use instead of the doorbell's own choice. */
    public String forceWebRtcProtocol;

    public int tcpWakeupTimeout;

    public int vulcanReconnectAttempts;

    /** In seconds. */
    public int vulcanReconnectTimeout;

    /** Whether locks of each type are operated through the bridge's fast path. */
    public boolean fastBridgeHeliosEnabled;
    public boolean fastBridgeJupiterEnabled;
    public boolean fastBridgeEuropaEnabled;
    public boolean fastBridgeCallistoEnabled;
    public boolean fastBridgeUnityEnabled;

    /** Amazon product ids for the review prompt, per device model. */
    public String jupiterAmazonId;
    public String marsAmazonId;
    public String venusAmazonId;
    public String mercuryAmazonId;
    public String europaAmazonId;
    public String callistoAmazonId;
    public String mars2AmazonId;
    public String galileoAmazonId;
    public String hydraAmazonId;
    public String nixAmazonId;

    /** Whether a lock's firmware update must go through the forced update screen. */
    public boolean enforceOTA;

    /** Whether devices are set up through the reskinned screens (AddDeviceActivityReskinned); on unless the server turns it off. */
    public boolean pandoraSetupEnabled = true;

    public static boolean isPandoraSetupEnabled() {
        return get().pandoraSetupEnabled;
    }

    /** Whether cameras (Eagle doorbells) are set up through camera onboarding. */
    public boolean eagleEnabled;

    public static boolean isEagleEnabled() {
        return get().eagleEnabled;
    }

    public static boolean enforceOTA() {
        return get().enforceOTA;
    }

    private static AppFeaturesModel get() {
        AppFeaturesModel features = SQLite.select().from(AppFeaturesModel.class)
                .where(AppFeaturesModel_Table.id.eq(FEATURES_KEY)).querySingle();
        return features != null ? features : new AppFeaturesModel();
    }

    public static String getGroupName() {
        return get().group;
    }

    public static String getForcedVideoProtocol() {
        return get().forceWebRtcProtocol;
    }

    /** In milliseconds. */
    public static long getTcpWakeupTimeout() {
        int timeout = get().tcpWakeupTimeout;
        return timeout > 0 ? timeout : DEFAULT_TCP_WAKEUP_TIMEOUT_MS;
    }

    public static int getVulcanReconnectAttempts() {
        int attempts = get().vulcanReconnectAttempts;
        return attempts > 0 ? attempts : DEFAULT_VULCAN_RECONNECT_ATTEMPTS;
    }

    public static long getVulcanReconnectTimeoutMillis() {
        int seconds = get().vulcanReconnectTimeout;
        return (seconds > 0 ? seconds : DEFAULT_VULCAN_RECONNECT_TIMEOUT_S) * 1000L;
    }

    /** The Amazon product id to review for a device, by its model; null when none is set. */
    public static String getDeviceAmazonID(AugDeviceType deviceType, @Nullable AugDevice device) {
        AppFeaturesModel features = get();
        switch (deviceType) {
            case LOCK:
                LockInfo.LockType lockType = device != null ? device.getAsLock().getType() : LockInfo.LockType.Unknown;
                return lockType == LockInfo.LockType.Europa ? features.europaAmazonId
                        : lockType == LockInfo.LockType.Callisto ? features.callistoAmazonId : features.jupiterAmazonId;
            case DOORBELL:
                Doorbell.DoorbellType doorbellType = device != null ? device.getAsDoorbell().getDoorbellType() : Doorbell.DoorbellType.Unknown;
                return doorbellType == Doorbell.DoorbellType.Mars2 ? features.mars2AmazonId
                        : doorbellType == Doorbell.DoorbellType.Hydra ? features.hydraAmazonId : features.marsAmazonId;
            case KEYPAD:
                return features.mercuryAmazonId;
            case BRIDGE:
                return features.venusAmazonId;
            default:
                return null;
        }
    }

    public static boolean isLockFastBridgeEnabled(LockInfo.LockType lockType) {
        AppFeaturesModel features = get();
        switch (lockType) {
            case Helios:
                return features.fastBridgeHeliosEnabled;
            case Jupiter:
                return features.fastBridgeJupiterEnabled;
            case Europa:
                return features.fastBridgeEuropaEnabled;
            case Callisto:
                return features.fastBridgeCallistoEnabled;
            case UnityGen1:
                return features.fastBridgeUnityEnabled;
            default:
                return false;
        }
    }
}
