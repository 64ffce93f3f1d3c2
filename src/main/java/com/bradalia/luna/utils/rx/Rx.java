package com.bradalia.luna.utils.rx;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.functions.Predicate;

/**
 * Shared Rx helpers: lifecycle-bound disposal for {@code .as(...)} and click streams.
 */
public final class Rx {

    /**
     * Lets only true values through.
     */
    public static final Predicate<Boolean> IDENTITY_PREDICATE = value -> value;

    private Rx() {
    }

    /**
     * Disposes the stream at the lifecycle event that corresponds to the one current at
     * subscription (ON_CREATE to ON_DESTROY, ON_START to ON_STOP, ON_RESUME to ON_PAUSE).
     */
    public static <T> AutoDisposeConverter<T> autoDispose(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner));
    }

    /**
     * Disposes the stream when the owner reaches the given lifecycle event.
     */
    public static <T> AutoDisposeConverter<T> autoDispose(LifecycleOwner owner, Lifecycle.Event untilEvent) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, untilEvent));
    }

    /**
     * Emits the view on each click. The stream holds the view's click listener until it is
     * disposed, then clears it.
     */
    public static Observable<View> clickRx(View view) {
        return Observable.create(emitter -> {
            MainThreadDisposable.verifyMainThread();
            view.setOnClickListener(emitter::onNext);
            emitter.setDisposable(new MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    view.setOnClickListener(null);
                }
            });
        });
    }

    /**
     * Emits the view on its next click, then releases the click listener.
     */
    public static Single<View> clickRxSingle(View view) {
        return clickRx(view).firstOrError();
    }
}
