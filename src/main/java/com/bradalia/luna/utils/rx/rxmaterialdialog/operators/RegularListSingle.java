package com.bradalia.luna.utils.rx.rxmaterialdialog.operators;

import com.bradalia.luna.utils.rx.rxmaterialdialog.MaterialDialogMaybe;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.MaybeObserver;

/**
 * Creates observable for a simple list dialog.
 */
public class RegularListSingle extends MaterialDialogMaybe<ListSingleChoiceObservable.ListSingleChoiceEvent> {
    /**
     * Observable for the regular list dialog. It succeeds on click of any item and passes info about view, index and
     * text of the clicked item.
     *
     * @param builder the builder for the dialog
     */
    public RegularListSingle(RxMaterialDialogBuilder builder) {
        super(builder);
    }

    @Override
    public void cleanupBuilder(RxMaterialDialogBuilder builder) {
        // A null callback drops the reference to the observer.
        builder.itemsCallback(null);
    }

    @Override
    public RxMaterialDialogBuilder setupBuilder(RxMaterialDialogBuilder builder, final MaybeObserver<? super
            ListSingleChoiceObservable.ListSingleChoiceEvent> observer) {
        // Unlike the single-choice variant, this callback returns nothing, and the first click
        // ends the Maybe. It reuses the single-choice event type.
        return builder.itemsCallback((dialog, view, i, sequence) -> {
            observer.onSuccess(new ListSingleChoiceObservable.ListSingleChoiceEvent(view, i, sequence));
        });
    }
}
