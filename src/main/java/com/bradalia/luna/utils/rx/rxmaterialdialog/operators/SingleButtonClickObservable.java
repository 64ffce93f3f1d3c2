package com.bradalia.luna.utils.rx.rxmaterialdialog.operators;

import androidx.core.util.Pair;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.utils.rx.rxmaterialdialog.MaterialDialogObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Observer;

/**
 * Observable for generic dialog catching click events on buttons and returning the pressed button.
 */
public class SingleButtonClickObservable extends MaterialDialogObservable<Pair<MaterialDialog, DialogAction>> {
    /**
     * Creates observable for MaterialDialog having specified builder.
     *
     * @param builder the builder
     */
    public SingleButtonClickObservable(RxMaterialDialogBuilder builder) {
        super(builder);
    }

    @Override
    public void cleanupBuilder(RxMaterialDialogBuilder builder) {
        // A null callback drops the reference to the observer.
        builder.onAny(null);
    }

    @Override
    public RxMaterialDialogBuilder setupBuilder(RxMaterialDialogBuilder builder, final Observer<? super Pair<MaterialDialog, DialogAction>> observer) {
        // Every button click is emitted, and the stream ends only on cancel or disposal.
        return builder.onAny((dialog, action) -> observer.onNext(Pair.create(dialog, action)));
    }
}
