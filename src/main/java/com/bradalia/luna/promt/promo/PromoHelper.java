/*
 * Base for showing promo dialogs and for choosing which purchase promo fits the current user after
 * a lock operation. Subclasses decide readiness through isReadyForPromo and
 * isReadyForSpecialPromo. This class records request dates and suppression windows in Prefs,
 * builds a Promo, shows it through PromoDialogHelper and acts on the first button result.
 * Injection in the constructor fills remoteConfig and brandedUrlCreator before any subclass code
 * runs.
 */
package com.bradalia.luna.promt.promo;

import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.bradalia.ble2.LockInfo;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.RemoteConfig;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.webview.CustomTabActivityHelper;
import com.bradalia.luna.utils.webview.WebviewFallback;

import io.reactivex.Completable;

import javax.inject.Inject;

import org.joda.time.DateTime;

public abstract class PromoHelper {

    @Inject RemoteConfig remoteConfig;
    @Inject BrandedUrlCreator brandedUrlCreator;

    public PromoHelper() {
        // Fills remoteConfig and brandedUrlCreator, which suppressPromo, showAirbnbPromo and the
        // subclass readiness checks rely on.
        Injector.get().inject(this);
    }

    public abstract boolean isReadyForPromo(PromoKey key);

    public abstract boolean isReadyForSpecialPromo(PromoKey key);

    public final void markPromoRequested(PromoKey promokey) {
        Prefs.setLastPromoRequestDate(promokey);
    }

    public boolean onLockOperationSuccess(@NonNull FragmentActivity fragmentActivity, Lock lock) {
        // Nothing runs unless at least one of the four promos is ready. The loop sets
        // ownLockEuropa if the user owns any lock of type Europa or newer, and ownBridge if any of
        // the user's locks has a bridge, whoever owns it. Only one branch below is tried, in that
        // order.
        if (isReadyForPromo(PromoKey.GALILEO_30) || isReadyForPromo(PromoKey.EUROPA_30) || isReadyForPromo(PromoKey.CONNECT_20) || isReadyForPromo(PromoKey.KEYPAD_10)) {
            User user = User.currentUser();
            boolean ownLockEuropa = false;
            boolean ownBridge = false;
            for (Lock userLock : user.locks()) {
                if (userLock.hasOwner(user) && userLock.getType().isAtLeast(LockInfo.LockType.Europa)) ownLockEuropa = true;
                if (userLock.hasBridge()) ownBridge = true;
            }
            if (ownLockEuropa) {
                if (isReadyForPromo(PromoKey.CONNECT_20) && !lock.hasBridge() && user.owns(lock)) {
                    showPromo(fragmentActivity, PromoKey.CONNECT_20);
                    return true;
                }
            } else if (ownBridge) {
                if (isReadyForPromo(PromoKey.EUROPA_30)) {
                    showPromo(fragmentActivity, PromoKey.EUROPA_30);
                    return true;
                }
            } else {
                if (isReadyForPromo(PromoKey.GALILEO_30)) {
                    showPromo(fragmentActivity, PromoKey.GALILEO_30);
                    return true;
                }
            }
            // Reached when the chosen branch showed nothing. KEYPAD_10 needs a bridged lock
            // without a keypad that the user owns and more than 100 recorded successful
            // operations: 101 qualifies, 100 does not.
            if (isReadyForPromo(PromoKey.KEYPAD_10) && lock.hasBridge() && !lock.hasKeypad() && user.owns(lock)) {
                if (Prefs.getSuccessfulDeviceOperations(AugDeviceType.LOCK, lock) > 100) {
                    showPromo(fragmentActivity, PromoKey.KEYPAD_10);
                    return true;
                }
            }
        }
        return false;
    }

    public void showPromo(FragmentActivity fragmentActivity, PromoKey promoKey) {
        Promo promo = new Promo(promoKey);
        // Recorded before the dialog appears, so the request counts even if the user dismisses it
        // or the activity is destroyed.
        markPromoRequested(promoKey);
        // Only the first result is used, and its second element is the button. Positive opens the
        // promo URL, negative suppresses the key, and any other result does nothing. The
        // subscription is disposed when the activity reaches ON_DESTROY.
        PromoDialogHelper.getInstance().showPromoDialog(fragmentActivity, promo).firstElement()
                .flatMapCompletable(result -> {
                    switch (result.second) {
                        case POSITIVE:
                            openUrlInCustomTab(fragmentActivity, promo.getUrl());
                            break;
                        case NEGATIVE:
                            suppressPromo(promoKey);
                            break;
                    }
                    return Completable.complete();
                })
                .as(Rx.autoDispose(fragmentActivity, Lifecycle.Event.ON_DESTROY))
                .subscribe(AugustAPIClient.getDefaultCompletableObserver());
    }

    public void showAirbnbPromo(FragmentActivity fragmentActivity, PromoKey promoKey) {
        Promo promo = new Promo(promoKey);
        markPromoRequested(promoKey);
        PromoDialogHelper.getInstance().showPromoDialog(fragmentActivity, promo).firstElement()
                .flatMapCompletable(result -> {
                    // Here the neutral button opens the branded FAQ link, and a negative answer
                    // neither opens anything nor suppresses the promo.
                    switch (result.second) {
                        case POSITIVE:
                            openUrlInCustomTab(fragmentActivity, promo.getUrl());
                            break;
                        case NEUTRAL:
                            openUrlInCustomTab(fragmentActivity, brandedUrlCreator.getBrandedUri(Urls.AIRBNB_FAQ).toString());
                            break;
                    }
                    return Completable.complete();
                })
                .as(Rx.autoDispose(fragmentActivity, Lifecycle.Event.ON_DESTROY))
                .subscribe(AugustAPIClient.getDefaultCompletableObserver());
    }

    public abstract void showNoLockForDoorbell(@NonNull FragmentActivity fragmentActivity, PromoKey noLockForDb);

    public final void suppressPromo(PromoKey promoKey) {
        // The suppression end is doNotShowPeriod seconds from now, stored as epoch milliseconds; a
        // period of 86400 sets it one day ahead.
        Prefs.doNotShowPromo(promoKey, DateTime.now().plusSeconds(remoteConfig.doNotShowPeriod()).getMillis());
    }

    public void openUrlInCustomTab(FragmentActivity fragmentActivity, String promoUrl) {
        // The tab takes its toolbar color and back-arrow close icon from the activity's resources.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(fragmentActivity.getResources().getColor(R.color.ujet_color));
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.ic_arrow_back_white));
        CustomTabActivityHelper.openCustomTab(fragmentActivity, builder.build(), Uri.parse(promoUrl), new WebviewFallback());
    }
}
