/*
 * Decides which prompt, if any, to show after user events such as a lock, bridge or doorbell
 * interaction. It chooses among promo dialogs from promoHelper and review requests from lunaHelper
 * and amazonHelper, and the caller's FragmentActivity hosts the dialog. Lock and bridge success
 * handlers first bump a per-device success counter in Prefs. They then try prompts in a fixed
 * priority, so a single call requests at most one dialog.
 */
package com.bradalia.luna.promt;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bradalia.ble2.LockInfo;
import com.bradalia.luna.commons.annotation.ForegroundScope;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.promt.promo.PromoHelper;
import com.bradalia.luna.promt.promo.PromoHelperImpl;
import com.bradalia.luna.promt.promo.PromoKey;
import com.bradalia.luna.promt.review.AmazonHelper;
import com.bradalia.luna.promt.review.AmazonHelperImpl;
import com.bradalia.luna.promt.review.LunaHelper;
import com.bradalia.luna.utils.RemoteConfig;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForegroundScope
@SuppressWarnings("ConstantConditions")
public class UserPromptManager {

    private static final Logger                    log = LoggerFactory.getLogger(UserPromptManager.class);
    private              LunaHelper                lunaHelper;
    private              AmazonHelper              amazonHelper;
    private              PromoHelper               promoHelper;
    private              DeviceCapabilityDao deviceCapabilityDao;
    private              RemoteConfig              remoteConfig;

    /**
     * Only the DAO and remote config come from the injector. The three helpers are built here, and
     * PromoHelperImpl fills its own fields through Injector.get() in its constructor.
     */
    @Inject
    public UserPromptManager(DeviceCapabilityDao deviceCapabilityDao, RemoteConfig remoteConfig) {
        lunaHelper = new LunaHelper();
        amazonHelper = new AmazonHelperImpl();
        promoHelper = new PromoHelperImpl();
        this.deviceCapabilityDao = deviceCapabilityDao;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Uses the special readiness check, which looks only at this key's own interval, so other
     * recent promos do not hold it back. Returns true when the dialog was requested.
     */
    public boolean airBnbConnectPromo(FragmentActivity activity) {
        PromoKey promoKey = PromoKey.AIRBNB_CONNECT;
        if (promoHelper.isReadyForSpecialPromo(promoKey)) {
            promoHelper.showAirbnbPromo(activity, promoKey);
            return true;
        }
        return false;
    }

    /**
     * All five conditions must hold: the remote flag is on, the type is Europa or newer, there is
     * no bridge, the current user owns the lock, and CONNECT_20 is past its own interval. With the
     * flag off, short-circuiting skips every lock and user lookup.
     */
    public boolean isEligibleForConnect(Lock lock) {
        return remoteConfig.showDisabledBridge()
                && lock.getType().isAtLeast(LockInfo.LockType.Europa)
                && !lock.hasBridge()
                && User.currentUser().owns(lock)
                && promoHelper.isReadyForSpecialPromo(PromoKey.CONNECT_20);
    }

    public boolean noBridgeConnectPromo(FragmentActivity activity, Lock lock) {
        if (isEligibleForConnect(lock)) {
            PromoKey promoKey = PromoKey.CONNECT_20;
            if (promoHelper.isReadyForSpecialPromo(promoKey)) {
                promoHelper.showPromo(activity, promoKey);
                return true;
            }
        }
        return false;
    }

    public boolean notNearLockconnectPromo(FragmentActivity activity, Lock lock) {
        PromoKey promoKey = PromoKey.NOT_NEAR_LOCK;
        // Unlike the connect promo, this uses isReadyForPromo, so it also waits out the interval
        // since any promo was requested, and it never checks ownership.
        if (lock.getType().isAtLeast(LockInfo.LockType.Europa) && !lock.hasBridge() && promoHelper.isReadyForPromo(PromoKey.NOT_NEAR_LOCK)) {
            promoHelper.showPromo(activity, promoKey);
            return true;
        }
        return false;
    }

    public void onBridgeOperationSuccess(@NonNull FragmentActivity fragmentActivity) {
        // The counter is bumped before amazonHelper is asked, so the check runs with this
        // operation already recorded.
        Prefs.incrementSuccessfulDeviceOperations(AugDeviceType.BRIDGE, null);
        if (amazonHelper.shouldShowAmazonDialogRequest(AugDeviceType.BRIDGE, null)) {
            amazonHelper.showAmazonDialogRequests(fragmentActivity, AugDeviceType.BRIDGE, null);
        }
    }

    public void onDoorbellsPage(@NonNull FragmentActivity fragmentActivity, Doorbell doorbell) {
        // The lunaHelper review takes precedence over the doorbell request, and no operation
        // counter is bumped here.
        if (lunaHelper.shouldShowLunaReviewDialog()) {
            lunaHelper.showLunaReviewDialogRequest(fragmentActivity);
        } else if (amazonHelper.shouldShowAmazonDialogRequest(AugDeviceType.DOORBELL, doorbell)) {
            amazonHelper.showAmazonDialogRequests(fragmentActivity, AugDeviceType.DOORBELL, doorbell);
        }

    }

    /**
     * Called after a successful lock operation (lock or unlock) so that
     * the UserPromptManager can show any prompts, dialogs, etc.
     */
    public void onLockOperationSuccess(@NonNull FragmentActivity fragmentActivity, Lock lock) {
        // Counted per lock before any prompt logic, so the KEYPAD_10 threshold read in promoHelper
        // includes this operation.
        Prefs.incrementSuccessfulDeviceOperations(AugDeviceType.LOCK, lock);

        // promos triggered by lock operations
        if (promoHelper.onLockOperationSuccess(fragmentActivity, lock)) {
            return;
        }

        // prompt for or watches out for triggered review prompts;
        if (lunaHelper.shouldShowLunaReviewDialog()) {
            lunaHelper.showLunaReviewDialogRequest(fragmentActivity);
        }
        // validate that they are the owner
        else if (lock.hasOwner(User.currentUser())) {
            if (amazonHelper.shouldShowAmazonDialogRequest(AugDeviceType.LOCK, lock)) {
                amazonHelper.showAmazonDialogRequests(fragmentActivity, AugDeviceType.LOCK, lock);
            } else if (deviceCapabilityDao.get(lock).getLockCapability().isStandalone() && amazonHelper.shouldShowAmazonDialogRequest(AugDeviceType.KEYPAD, null)) {
                amazonHelper.showAmazonDialogRequests(fragmentActivity, AugDeviceType.KEYPAD, null);
            }
        }
    }

    public void showNoLockForDoorbell(@NonNull FragmentActivity fragmentActivity) {
        PromoKey promoKey = PromoKey.NO_LOCK_FOR_DB;
        promoHelper.showNoLockForDoorbell(fragmentActivity, promoKey);
    }
}
