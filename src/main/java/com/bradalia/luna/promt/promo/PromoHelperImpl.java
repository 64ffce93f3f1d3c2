/*
 * Time-based readiness rules for promos, using the day interval from remoteConfig, plus the dialog
 * for a doorbell with no lock.
 */
package com.bradalia.luna.promt.promo;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.Completable;

import org.joda.time.DateTime;

@SuppressWarnings("ConstantConditions")
public class PromoHelperImpl extends PromoHelper {

    @Override
    public boolean isReadyForPromo(PromoKey key) {
        DateTime requestDate = Prefs.getLastPromoRequestDate();
        DateTime lastKeyTime = Prefs.getLastPromoRequestDate(key);
        int requestIntervalDays = remoteConfig.daysBetweenPromo();
        // Both the last request of any promo and the last request of this key must be more than
        // daysBetweenPromo days past. With 14 days, a different promo requested 10 days ago blocks
        // this one even if this key is long overdue.
        return requestDate.plusDays(requestIntervalDays).isBeforeNow() && lastKeyTime.plusDays(requestIntervalDays).isBeforeNow();
    }

    @Override
    public boolean isReadyForSpecialPromo(PromoKey key) {
        DateTime lastKeyTime = Prefs.getLastPromoRequestDate(key);
        int requestIntervalDays = remoteConfig.daysBetweenPromo();
        // Ignores the global date, so only this key's own interval matters.
        return lastKeyTime.plusDays(requestIntervalDays).isBeforeNow();
    }

    @Override
    public void showNoLockForDoorbell(@NonNull FragmentActivity fragmentActivity, PromoKey promoKey) {
        // Unlike showPromo, no request date is recorded, and only the positive button acts,
        // opening the promo URL.
        Promo promo = new Promo(promoKey);
        PromoDialogHelper.getInstance().showPromoDialog(fragmentActivity, promo).firstElement()
                .flatMapCompletable(result -> {
                    switch (result.second) {
                        case POSITIVE:
                            openUrlInCustomTab(fragmentActivity, promo.getUrl());
                            break;
                    }
                    return Completable.complete();
                }).as(Rx.autoDispose(fragmentActivity, Lifecycle.Event.ON_DESTROY))
                .subscribe(AugustAPIClient.getDefaultCompletableObserver());
    }
}
