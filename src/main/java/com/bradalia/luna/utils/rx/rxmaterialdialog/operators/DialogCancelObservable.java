package com.bradalia.luna.utils.rx.rxmaterialdialog.operators;

import com.bradalia.luna.utils.rx.rxmaterialdialog.MaterialDialogObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Observer;

/**
 * Observable catching the cancel events of the dialog.
 */
public class DialogCancelObservable extends MaterialDialogObservable<Object> {
    /**
     * One shared instance for every emission, so subscribers can compare it by identity.
     */
    public static final Object cancelSignal = new Object();

    /**
     * Creates simple cancel signal observable for given builder.
     *
     * @param builder the builder
     */
    public DialogCancelObservable(RxMaterialDialogBuilder builder) {
        super(builder);
    }

    @Override
    public RxMaterialDialogBuilder setupBuilder(RxMaterialDialogBuilder builder, final Observer<? super Object> observer) {
        // The base class wraps this listener, so a cancel emits the signal and then completes the
        // stream.
        return builder.cancelListener(di -> observer.onNext(cancelSignal));
    }

    @Override
    public void cleanupBuilder(RxMaterialDialogBuilder builder) {
        // the cancel listener is removed when the dialog is dismissed
    }
}
