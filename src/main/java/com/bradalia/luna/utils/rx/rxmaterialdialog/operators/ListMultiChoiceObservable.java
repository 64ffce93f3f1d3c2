/*
 * Wraps a multi-choice list dialog as an Observable. On subscribe, the base class calls
 * setupBuilder to install the callback, then builds and shows the dialog. Each callback call emits
 * one ListMultiChoiceEvent, and cancelling completes the stream. Disposing clears the callback
 * through cleanupBuilder before dismissing.
 */
package com.bradalia.luna.utils.rx.rxmaterialdialog.operators;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.utils.rx.rxmaterialdialog.MaterialDialogObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Observer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Observable for multi list choice dialog
 */
public class ListMultiChoiceObservable extends MaterialDialogObservable<ListMultiChoiceObservable.ListMultiChoiceEvent> {
    /**
     * Items checked when the dialog first opens; the array is kept by reference, not copied.
     */
    public final Integer[] selectedIndices;

    /**
     * Observable for multi list choice dialog. The observable emits an event on each multi choice callback.
     *
     * @param selectedIndices indexes of selected items
     * @param builder         the builder
     */
    public ListMultiChoiceObservable(RxMaterialDialogBuilder builder, Integer[] selectedIndices) {
        super(builder);
        this.selectedIndices = selectedIndices;
    }

    @Override
    public void cleanupBuilder(RxMaterialDialogBuilder builder) {
        // Clearing the callback stops any later onNext reaching a disposed observer.
        builder.itemsCallbackMultiChoice(null, null);
    }

    @Override
    public RxMaterialDialogBuilder setupBuilder(RxMaterialDialogBuilder builder, final Observer<? super ListMultiChoiceEvent>
            observer) {
        return builder.itemsCallbackMultiChoice(selectedIndices, (dialog, integers, sequences) -> {
            observer.onNext(new ListMultiChoiceEvent(dialog, integers, sequences));
            // Returning true tells the library to accept the new selection.
            return true;
        });
    }

    /**
     * Multi list choice event
     */
    public static class ListMultiChoiceEvent {
        public final MaterialDialog dialog;
        public final List<Integer> indices;
        public final List<CharSequence> text;

        public ListMultiChoiceEvent(MaterialDialog dialog, Integer[] integers, CharSequence[] sequences) {
            this.dialog = dialog;
            // The lists wrap the callback's arrays, so they block writes but do not copy the data.
            this.indices = Collections.unmodifiableList(Arrays.asList(integers));
            this.text = Collections.unmodifiableList(Arrays.asList(sequences));
        }
    }
}
