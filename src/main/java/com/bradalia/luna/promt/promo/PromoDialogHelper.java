package com.bradalia.luna.promt.promo;

import android.content.Context;

import androidx.core.util.Pair;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Observable;

/**
 * Shows a promo as a dialog: its image, title and message, with its action, "later" and "no"
 * buttons.
 */
public class PromoDialogHelper {
    private static final PromoDialogHelper INSTANCE = new PromoDialogHelper();

    public static PromoDialogHelper getInstance() {
        return INSTANCE;
    }

    /** Emits the dialog and the button pressed. */
    public Observable<Pair<MaterialDialog, DialogAction>> showPromoDialog(Context context, Promo promo) {
        RxMaterialDialogBuilder builder = new RxMaterialDialogBuilder(context);
        if (promo.getImage() != 0) { // a promo named no image
            builder.iconRes(promo.getImage());
        }
        return builder
                .title(promo.getTitle())
                .content(promo.getMessage())
                .positiveText(promo.getActionText())
                .neutralText(promo.getNeutralText())
                .negativeText(promo.getNegativeText())
                .observeButtonAction();
    }
}
