package com.bradalia.luna.utils.rx.rxmaterialdialog.operators;

import android.view.View;

import com.bradalia.luna.utils.rx.rxmaterialdialog.MaterialDialogMaybe;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.MaybeObserver;

/**
 * Observable for single list choice dialog
 */
public class ListSingleChoiceObservable extends MaterialDialogMaybe<ListSingleChoiceObservable.ListSingleChoiceEvent> {
    /**
     * -1 means no item is selected initially.
     */
    public final int selectedIndex;

    /**
     * Observable for single choice dialog. It emits the view, index and text of the chosen item once the single
     * choice callback is called.
     *
     * @param selectedIndex the selected index (or -1 if nothing shall be selected initially)
     * @param builder       the builder for the dialog
     */
    public ListSingleChoiceObservable(int selectedIndex, RxMaterialDialogBuilder builder) {
        super(builder);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void cleanupBuilder(RxMaterialDialogBuilder builder) {
        // -1 and a null callback clear both the preselection and the observer reference.
        builder.itemsCallbackSingleChoice(-1, null);
    }

    @Override
    public RxMaterialDialogBuilder setupBuilder(RxMaterialDialogBuilder builder, final MaybeObserver<? super
            ListSingleChoiceEvent> observer) {
        return builder.itemsCallbackSingleChoice(selectedIndex, (dialog, view, i, sequence) -> {
            // The first choice ends the Maybe, while a cancel without a choice completes it empty.
            observer.onSuccess(new ListSingleChoiceEvent(view, i, sequence));
            // Returning true lets the chosen item be marked as selected.
            return true;
        });
    }

    /**
     * Single list choice event
     */
    public static class ListSingleChoiceEvent {
        public final View view;
        public final int index;
        public final CharSequence text;

        public ListSingleChoiceEvent(View view, int index, CharSequence text) {
            this.view = view;
            this.index = index;
            this.text = text;
        }
    }
}
