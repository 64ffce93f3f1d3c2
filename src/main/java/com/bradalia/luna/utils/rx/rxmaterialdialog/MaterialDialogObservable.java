package com.bradalia.luna.utils.rx.rxmaterialdialog;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Basic MaterialDialog observable
 *
 * @param <T> type of the emitted events
 */
public abstract class MaterialDialogObservable<T> extends Observable<T> {
    public RxMaterialDialogBuilder builder;

    /**
     * Create observable for MaterialDialog having specified builder.
     *
     * @param builder the builder
     */
    public MaterialDialogObservable(RxMaterialDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Tells if the input callback shall be called on every input instead of completing after the first one.
     *
     * @return flag indicating that the input callback is always called
     */
    public boolean shouldAlwaysCallInput() {
        return builder.isAlwaysCallInputCallback();
    }

    /**
     * Tells if the dialog is dismissed automatically
     *
     * @return true when the dialog is dismissed automatically
     */
    public boolean shouldAutoDismiss() {
        return builder.isAutoDismiss();
    }

    @Override
    public void subscribeActual(final Observer<? super T> observer) {
        // Dialogs must be built and shown on the main thread, so this throws before any builder
        // state is touched when called from another thread.
        MainThreadDisposable.verifyMainThread();
        // The configured builder replaces the field so that showDialog builds from it and wraps
        // any cancel listener that setupBuilder installed.
        builder = setupBuilder(builder, observer);
        final MaterialDialog dialog = showDialog(observer);
        // onSubscribe comes after show(), so disposal always has a dialog to clean up.
        observer.onSubscribe(new MainThreadDisposable() {
            @Override
            public void onDispose() {
                // Callbacks are cleared before dismissing so that no observer method runs after
                // disposal.
                cleanupBuilder((RxMaterialDialogBuilder) dialog.getBuilder());
                dismissDialog(dialog);
            }
        });
    }

    /**
     * Setups all listeners on the given <code>builder</code>.
     *
     * @param builder the builder for this observable
     * @param emitter the emitter for subscriptions
     * @return builder with setup listener calls
     */
    public abstract RxMaterialDialogBuilder setupBuilder(RxMaterialDialogBuilder builder,
                                                         Observer<? super T> emitter);

    /**
     * Cleans up the builder. Remove all callbacks to prevent further observer calls
     *
     * @param builder the builder to clean
     */
    public abstract void cleanupBuilder(RxMaterialDialogBuilder builder);

    /**
     * Just shows dialog attaching cancel listener
     *
     * @param observer the observer to notify
     * @return the showing dialog.
     */
    public final MaterialDialog showDialog(final Observer<? super T> observer) {
        final DialogInterface.OnCancelListener listener = builder.getCancelListener();
        // Any earlier cancel listener still runs first, then the stream completes, so cancelling
        // always ends the Observable.
        builder.cancelListener(di -> {
            if (listener != null) {
                listener.onCancel(di);
            }
            observer.onComplete();
        });
        final MaterialDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    /**
     * Just dismisses the dialog. Removes cancel listener prior to dismiss
     *
     * @param dialog the dialog to dismiss
     */
    public final void dismissDialog(MaterialDialog dialog) {
        // Removing the cancel listener first keeps the completing wrapper from firing on a
        // disposed observer.
        dialog.setOnCancelListener(null);
        // Disposing after the dialog has already closed only clears the listener.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
