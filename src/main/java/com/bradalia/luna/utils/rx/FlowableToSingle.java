package com.bradalia.luna.utils.rx;

import androidx.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;

/**
 * A {@link Function} to transform a {@link Flowable} into a {@link Single}
 *
 * @param <T> the type
 */
public final class FlowableToSingle<T> implements Function<Flowable<T>, Single<T>> {

    private final Predicate<T> predicate;

    public FlowableToSingle() {
        this(Functions.alwaysTrue());
    }

    public FlowableToSingle(Predicate<T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public Single<T> apply(@NonNull Flowable<T> flowable) {
        // Emits the first item that passes the predicate and cancels upstream; if the source
        // completes with no match, the Single fails with NoSuchElementException.
        return flowable.filter(predicate)
                       .take(1)
                       .singleOrError();
    }
}
