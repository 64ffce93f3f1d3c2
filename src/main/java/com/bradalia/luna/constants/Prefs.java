/*
 * Static access to one SharedPreferences file holding install identity, feedback and rating
 * prompts, per-device success counters, doorbell call totals, promo timing, debug switches, tokens
 * and battery-alert snoozes. init must run first, since every method reads the static prefs field
 * or the mandatory-firmware set that init loads; later init calls change nothing. Most writers use
 * apply, which stores asynchronously, while setInstallID uses commit, which writes synchronously.
 * Several getters store a default the first time they find a key missing, so reading can change
 * stored state.
 */
package com.bradalia.luna.constants;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Keypad;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.promt.promo.PromoKey;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Prefs {
    private static final Logger logger = LoggerFactory.getLogger(Prefs.class);
    /**
     * Public and static so tests can replace it; null until init runs.
     */
    @VisibleForTesting
    public static SharedPreferences prefs;

    /**
     * In-memory copy of the stored mandatory-firmware codename set; reads use this copy, and each
     * change persists a fresh copy of it.
     */
    private static Set<String> mandatoryFirmwareUpdates;

    /**
     * Shift back 25 days.
     */
    public static final int INITIAL_SHIFT_TO_THE_PAST = 25;
    public static final int VERIFICATION_CODE_LENGTH = 6;

    /**
     * Uses the application context and mode 0 (private). The loaded set is copied into a new
     * HashSet because a set returned by getStringSet must not be modified; the key spelling here
     * must match the one in setFirmwareUpdateMandatory.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("com.bradalia.luna", 0);
            mandatoryFirmwareUpdates = new HashSet<>(prefs.getStringSet("manadatoryFirmwareUpdateList", Collections.emptySet()));
        }
    }

    public static void logout() {
    }

    /**
     * Stores and returns the current time in milliseconds under the key that
     * getLastRatingRequestDate reads.
     */
    public static long setLastRatingRequestDate() {
        long now = System.currentTimeMillis();
        prefs.edit().putLong("amazon.request", now).apply();
        return now;
    }

    @SuppressLint("ApplySharedPref")
    public static void setInstallID(String guid) {
        prefs.edit().putString("installID", guid).commit();
    }

    /**
     * Stores a random UUID the first time, so later calls return the same ID until setInstallID
     * replaces it.
     */
    public static String getInstallID() {
        if (prefs.getString("installID", null) == null) {
            setInstallID(UUID.randomUUID().toString());
        }
        return prefs.getString("installID", null);
    }

    public static void setAskForLunaFeedback(boolean asked) {
        prefs.edit().putBoolean("luna.askForFeedback", asked).apply();
    }

    /**
     * Defaults to true, so feedback is asked for until false is stored.
     */
    public static boolean shouldAskForLunaFeedback() {
        return prefs.getBoolean("luna.askForFeedback", true);
    }

    /**
     * Each device type has its own flag key; a type with no case stores nothing.
     */
    public static void setAskForDeviceFeedback(AugDeviceType deviceType, boolean asked) {
        switch (deviceType) {
            case LOCK:
                prefs.edit().putBoolean("askForFeedback", asked).apply();
                break;
            case KEYPAD:
                prefs.edit().putBoolean("mercury.askForFeedback", asked).apply();
                break;
            case DOORBELL:
                prefs.edit().putBoolean("mars.askForFeedback", asked).apply();
                break;
            case BRIDGE:
                prefs.edit().putBoolean("venus.askForFeedback", asked).apply();
                break;
            case CHIME:
                prefs.edit().putBoolean("nix.askForFeedback", asked).apply();
                break;
        }
    }

    /**
     * Reads the same per-type keys, defaulting to true; a type with no case returns false.
     */
    public static boolean shouldAskForDeviceFeedback(AugDeviceType deviceType) {
        switch (deviceType) {
            case LOCK:
                return prefs.getBoolean("askForFeedback", true);
            case KEYPAD:
                return prefs.getBoolean("mercury.askForFeedback", true);
            case DOORBELL:
                return prefs.getBoolean("mars.askForFeedback", true);
            case BRIDGE:
                return prefs.getBoolean("venus.askForFeedback", true);
            case CHIME:
                return prefs.getBoolean("nix.askForFeedback", true);
        }
        return false;
    }

    /**
     * Lock and keypad counters are keyed by lock model, and the first counted lock operation also
     * records the install date. Doorbells and chimes use the per-doorbell-type success key, while
     * bridges share one counter. Each branch reads the current count through
     * getSuccessfulDeviceOperations with the same device, so the read and the write use one key. A
     * null device, or one failing isLock or isDoorbell, counts nothing except in the bridge case.
     */
    public static void incrementSuccessfulDeviceOperations(AugDeviceType deviceType, @Nullable AugDevice device) {
        switch (deviceType) {
            case LOCK:
            case KEYPAD:
                if (device != null && device.isLock()) {
                    String key;
                    switch (device.getAsLock().getType()) {
                        case Europa:
                            key = "opCount3";
                            break;
                        case Callisto:
                            key = "opCount4";
                            break;
                        case UnityGen1:
                            key = "opCount5";
                            break;
                        default:
                            key = "opCount";
                            break;
                    }
                    // Example: a Callisto lock with 7 stored under opCount4 gets 8 written there.
                    prefs.edit().putInt(key, getSuccessfulDeviceOperations(deviceType, device) + 1).apply();

                    // The install date stays 0 until the first counted lock operation and is not
                    // overwritten here afterwards.
                    if (getLockInstallDate() == 0) {
                        setLockInstallDate(System.currentTimeMillis());
                    }
                }

                break;
            case DOORBELL:
            case CHIME:
                if (device != null && device.isDoorbell()) {
                    String key = getSuccessKey(device.getAsDoorbell().getDoorbellType());
                    prefs.edit()
                            .putInt(
                                    key,
                                    getSuccessfulDeviceOperations(deviceType, device) + 1).apply();
                }
                break;
            case BRIDGE:
                prefs.edit().putInt("venus.operation.success", getSuccessfulDeviceOperations(deviceType, device) + 1).apply();
                break;
        }
    }

    public static long getLockInstallDate() {
        return prefs.getLong("installDate", 0);
    }

    public static void setLockInstallDate(long currentTimeMillis) {
        prefs.edit().putLong("installDate", currentTimeMillis).apply();
    }

    /**
     * With no device, the lock, keypad, doorbell and chime cases return the sum over all their
     * model keys.
     */
    public static int getSuccessfulDeviceOperations(AugDeviceType deviceType) {
        return getSuccessfulDeviceOperations(deviceType, null);
    }

    public static int getSuccessfulDeviceOperations(AugDeviceType deviceType, @Nullable AugDevice device) {
        switch (deviceType) {
            case LOCK:
            case KEYPAD:
                if (device != null) {
                    switch (device.getAsLock().getType()) {
                        case Europa:
                            return prefs.getInt("opCount3", 0);
                        case Callisto:
                            return prefs.getInt("opCount4", 0);
                        case UnityGen1:
                            return prefs.getInt("opCount5", 0);
                        default:
                            return prefs.getInt("opCount", 0);
                    }
                }
                // Example: opCount3=2, opCount4=0, opCount5=1 and opCount=4 give 7.
                return prefs.getInt("opCount3", 0) + prefs.getInt("opCount4", 0) + prefs.getInt("opCount5", 0) + prefs.getInt("opCount", 0);
            case DOORBELL:
            case CHIME:
                if (device != null) {
                    String key = getSuccessKey(device.getAsDoorbell().getDoorbellType());
                    return prefs.getInt(key, 0);
                }
                // Since getSuccessKey sends every type other than Mars1 and Mars2 to its third
                // key, the Hydra term reads that shared key.
                return prefs.getInt(getSuccessKey(Doorbell.DoorbellType.Mars1), 0) +
                        prefs.getInt(getSuccessKey(Doorbell.DoorbellType.Mars2), 0) +
                        prefs.getInt(getSuccessKey(Doorbell.DoorbellType.Hydra), 0);
            case BRIDGE:
                return prefs.getInt("venus.operation.success", 0);
        }
        // Reached only for a type with no case.
        return 0;
    }

    /**
     * Mars1 and Mars2 get their own keys; every other doorbell type falls to the default, so those
     * types share one counter.
     */
    public static String getSuccessKey(Doorbell.DoorbellType doorbellType) {
        String key = "mars.callCount.success3";
        switch (doorbellType) {
            case Mars1:
                key = "mars.callCount.success";
                break;
            case Mars2:
                key = "mars.callCount.success2";
                break;
        }
        return key;
    }

    /**
     * Same mapping as getSuccessKey, giving the matching total-call key.
     */
    public static String getTotalKey(Doorbell.DoorbellType doorbellType) {
        String key = "mars.callCount.total3";
        switch (doorbellType) {
            case Mars1:
                key = "mars.callCount.total";
                break;
            case Mars2:
                key = "mars.callCount.total2";
                break;
        }
        return key;
    }

    public static void setShouldShowAvrUpsell(boolean shouldShow) {
        prefs.edit().putBoolean("doorbell.avr.shown", shouldShow).apply();
    }

    /**
     * Defaults to false until a value is stored.
     */
    public static boolean shouldShowAvrUpsell() {
        return prefs.getBoolean("doorbell.avr.shown", false);
    }

    /**
     * Writes now both under the promo's own key and under the shared key, so the no-argument
     * getLastPromoRequestDate reflects the last promo recorded here.
     */
    public static void setLastPromoRequestDate(PromoKey promoKey) {
        long now = System.currentTimeMillis();

        prefs.edit()
                .putLong(promoKey.key, now)
                .putLong("promo.request", now)
                .apply();
    }

    /**
     * With no stored date, this stores now first, so the returned date is never the epoch.
     */
    public static DateTime getLastRatingRequestDate() {
        if (prefs.getLong("amazon.request", 0L) == 0L) {
            prefs.edit().putLong("amazon.request", DateTime.now().getMillis()).apply();
        }
        return new DateTime(prefs.getLong("amazon.request", 0L));
    }

    /**
     * A missing date is back-dated by INITIAL_SHIFT_TO_THE_PAST (25) days and written to both the
     * promo key and the shared key; a first call on day 100 stores day 75.
     */
    public static DateTime getLastPromoRequestDate(PromoKey promoKey) {
        if (prefs.getLong(promoKey.key, 0L) == 0L) {
            long dateToSet = DateTime.now().minusDays(INITIAL_SHIFT_TO_THE_PAST).getMillis();
            prefs.edit()
                    .putLong(promoKey.key, dateToSet)
                    .putLong("promo.request", dateToSet)
                    .apply();
        }
        return new DateTime(prefs.getLong(promoKey.key, 0L));
    }

    /**
     * Same 25-day back-dating, applied to the shared key alone.
     */
    public static DateTime getLastPromoRequestDate() {
        if (prefs.getLong("promo.request", 0L) == 0L) {
            prefs.edit()
                    .putLong("promo.request", DateTime.now().minusDays(INITIAL_SHIFT_TO_THE_PAST).getMillis())
                    .apply();
        }
        return new DateTime(prefs.getLong("promo.request", 0L));
    }

    /**
     * Stores the number directly under the promo's date key, so getLastPromoRequestDate(promoKey)
     * reads it back as epoch milliseconds. A stored 0 counts as missing and gets replaced by the
     * back-dated default.
     */
    public static void doNotShowPromo(PromoKey promoKey, long aboutNDays) {
        prefs.edit()
                .putLong(promoKey.key, aboutNDays).apply();
    }

    /**
     * Counts only for a non-null doorbell that passes isDoorbell. The old total comes from
     * getTotalDoorbellCalls, so it is first seeded or raised to at least the success count.
     */
    public static void incrementTotalDoorbellCalls(Doorbell doorbell) {
        if (doorbell != null && doorbell.isDoorbell()) {
            int totalDoorbellCalls = getTotalDoorbellCalls(doorbell) + 1;
            setTotalDoorbellCalls(doorbell, totalDoorbellCalls);
        }
    }

    public static void setTotalDoorbellCalls(Doorbell doorbell, int totalCalls) {
        prefs.edit().putInt(getTotalKey(doorbell.getDoorbellType()), totalCalls).apply();
    }

    /**
     * -1 marks no stored total: the total is then seeded from this type's success count. Otherwise
     * a stored total below the success count is raised to it, so the total never ends below
     * successes. Example: total 3 and successes 5 store and return 5. A null or non-doorbell
     * returns 0 without writing.
     */
    public static int getTotalDoorbellCalls(@NonNull Doorbell doorbell) {
        int totalCalls = 0;
        if (doorbell != null && doorbell.isDoorbell()) {
            totalCalls = prefs.getInt(getTotalKey(doorbell.getDoorbellType()), -1);
            if (totalCalls==-1) {
                totalCalls = getSuccessfulDeviceOperations(AugDeviceType.DOORBELL, doorbell);
                setTotalDoorbellCalls(doorbell, totalCalls);
            } else {
                int successCalls = prefs.getInt(getSuccessKey(doorbell.getDoorbellType()), -1);
                if (successCalls > totalCalls) {
                    totalCalls = successCalls;
                    setTotalDoorbellCalls(doorbell, totalCalls);
                }
            }
        }

        return totalCalls;
    }

    /**
     * This and the following boolean debug keys read as false until set.
     */
    public static void setShowToast(boolean show) {
        prefs.edit().putBoolean("debug.showToast", show).apply();
    }

    public static boolean getShowToast() {
        return prefs.getBoolean("debug.showToast", false);
    }

    public static void setRemoteLogStaging(boolean stage) {
        prefs.edit().putBoolean("debug.remotelogging", stage).apply();
    }

    public static boolean getRemoteLogStaging() {
        return prefs.getBoolean("debug.remotelogging", false);
    }

    public static void setApiRoot(String defaultRoot){
        prefs.edit().putString("debug.apiRoot", defaultRoot).apply();
    }

    /**
     * The caller supplies the fallback, so the built-in root stays in effect until an override is
     * stored.
     */
    public static String getApiRoot(String defaultRoot) {
        return prefs.getString("debug.apiRoot", defaultRoot);
    }

    /** Where remote logs are sent (a stand-in's address in tests). */
    public static void setLogRoot(String root) {
        prefs.edit().putString("debug.logRoot", root).apply();
    }

    public static String getLogRoot(String defaultRoot) {
        return prefs.getString("debug.logRoot", defaultRoot);
    }

    /** Where a device in setup mode answers on its own access point (a stand-in's address in tests). */
    public static void setDeviceRoot(String root) {
        prefs.edit().putString("debug.deviceRoot", root).apply();
    }

    public static String getDeviceRoot(String defaultRoot) {
        return prefs.getString("debug.deviceRoot", defaultRoot);
    }

    public static boolean getForceOffline() {
        return prefs.getBoolean("debug.forceOffline", false);
    }

    public static void setForceOffline(boolean forceOffline) {
        prefs.edit().putBoolean("debug.forceOffline", forceOffline).apply();
    }

    public static boolean getLogServerResponses() {
        return prefs.getBoolean("debug.logServerResponses", false);
    }

    public static void setLogServerResponses(boolean log) {
        prefs.edit().putBoolean("debug.logServerResponses", log).apply();
    }

    /**
     * The key includes the keypad's ID, so each keypad has its own flag, defaulting to false.
     */
    public static void setShownUpdateDialogFor(Keypad keypad, boolean show) {
        prefs.edit().putBoolean("dialog_update_" + keypad.getID(), show).apply();
    }

    public static boolean getShownUpdateDialogFor(Keypad keypad) {
        return prefs.getBoolean("dialog_update_" + keypad.getID(), false);
    }

    public static boolean getDisableFirmwareUpdates() {
        return prefs.getBoolean("debug.disableFirmwareUpdates", false);
    }

    public static void setDisableFirmwareUpdates(boolean on) {
        prefs.edit().putBoolean("debug.disableFirmwareUpdates", on).apply();
    }

    public static boolean getChooseLock() {
        return prefs.getBoolean("debug.chooseLock", false);
    }

    public static void setChooseLock(boolean chooseLock) {
        prefs.edit().putBoolean("debug.chooseLock", chooseLock).apply();
    }

    public static void setMessageToken(String token) {
        prefs.edit().putString("refreshedToken", token).apply();
    }

    public static String getMessageToken() {
        return prefs.getString("refreshedToken", null);
    }

    /**
     * The key is the fixed prefix followed by the lock ID, giving one snooze time per lock. The
     * getter returns -1 when none is stored, which IntRange(from = 1) on until keeps apart from
     * any set value.
     */
    public static void setBatteryAlertSnoozedForLock(@NonNull Lock lock, @IntRange(from = 1) long until) {
        prefs.edit().putLong("lowBatteryAlertSnooze".concat(lock.getID()), until).apply();
    }

    public static long getBatteryAlertSnoozeForLock(@NonNull Lock lock) {
        return prefs.getLong("lowBatteryAlertSnooze".concat(lock.getID()), -1L);
    }

    /**
     * Persists only when add or remove changed the set, so setting the same state twice writes
     * nothing. The set handed to the editor is a separate copy from the one later calls change.
     */
    public static void setFirmwareUpdateMandatory(String codename, boolean mandatory) {
        boolean added;
        if (mandatory) {
            added = mandatoryFirmwareUpdates.add(codename);
        } else {
            added = mandatoryFirmwareUpdates.remove(codename);
        }
        if (added) {
            logger.debug("Saving change to mandatory firmware update entry for {} {}", codename, mandatory);
            prefs.edit().putStringSet("manadatoryFirmwareUpdateList", new HashSet<>(mandatoryFirmwareUpdates)).apply();
        }
    }

    /**
     * Reads only the in-memory set loaded by init.
     */
    public static boolean isFirmwareUpdateMandatory(String codename) {
        return mandatoryFirmwareUpdates.contains(codename);
    }

    /**
     * Returns null when no token is stored.
     */
    public static String getUjetAuthToken() {
        return prefs.getString("authToken", null);
    }
    public static void setUjetAuthToken(String authToken) {
        prefs.edit().putString("authToken", authToken).apply();
    }
}
