package com.bradalia.luna.utils.rx.rxmaterialdialog.operators;

import androidx.core.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.utils.rx.rxmaterialdialog.MaterialDialogObservable;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Observer;

/**
 * Basic input dialog observable.
 */
public class TextInputObservable extends MaterialDialogObservable<Pair<MaterialDialog, String>> {
    public final CharSequence hint;
    public final CharSequence prefill;
    public final boolean allowEmptyInput;
    public final boolean dismissOnInput;

    /**
     * Creates observable for MaterialDialog having specified builder.
     *
     * @param hint            the hint for input
     * @param prefill         the value, which shall be prefilled into EditText
     * @param allowEmptyInput if true, user can dismiss the dialog even with empty input
     * @param builder         the builder
     */
    public TextInputObservable(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, RxMaterialDialogBuilder builder) {
        super(builder);
        this.hint = hint;
        this.prefill = prefill;
        this.allowEmptyInput = allowEmptyInput;
        // This is read from the builder once, at construction. For example, with the
        // always-call-input flag set, dismissOnInput is false, so every input is emitted and
        // completion waits for the positive button.
        dismissOnInput = !shouldAlwaysCallInput();
    }

    @Override
    public void cleanupBuilder(RxMaterialDialogBuilder builder) {
        builder.input(null, null, false, null);
        if (!dismissOnInput) {
            // onPositive is only installed when dismissOnInput is false, so it is only cleared in
            // that case.
            builder.onPositive(null);
        }
    }

    @Override
    public RxMaterialDialogBuilder setupBuilder(RxMaterialDialogBuilder builder, final Observer<? super Pair<MaterialDialog, String>> observer) {
        // The text is copied to a String, so later edits to the field do not change emitted
        // values.
        final MaterialDialog.InputCallback callback = (dialog, sequence) -> {
            observer.onNext(Pair.create(dialog, sequence.toString()));
            if (dismissOnInput) {
                observer.onComplete();
            }
        };
        // allowEmptyInput controls whether empty text can be submitted.
        final RxMaterialDialogBuilder inputBuilder = builder.input(hint, prefill, allowEmptyInput, callback);

        // when the input doesn't complete, complete on positive button click
        return !dismissOnInput ? inputBuilder.onPositive((dialog, action) -> observer.onComplete()) : inputBuilder;
    }
}
