/*
 * Reduces an Observable to a Single holding its first item that passes the predicate; the default
 * predicate accepts every item.
 */
package com.bradalia.luna.utils.rx;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;

/**
 * A {@link Function} to transform a {@link Observable} into a {@link Single}
 *
 * @param <T> the type
 */
public final class ObservableToSingle<T> implements Function<Observable<T>, Single<T>> {

    private final Predicate<T> predicate;

    public ObservableToSingle() {
        this(Functions.alwaysTrue());
    }

    public ObservableToSingle(Predicate<T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public Single<T> apply(@NonNull Observable<T> observable) {
        // take(1) stops upstream after the first match, so singleOrError never sees a second item;
        // if the source completes with no match it fails with NoSuchElementException.
        return observable.filter(predicate)
                         .take(1)
                         .singleOrError();
    }
}
