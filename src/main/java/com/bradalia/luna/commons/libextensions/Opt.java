package com.bradalia.luna.commons.libextensions;

import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, for Rx streams, which cannot carry null.
 */
public final class Opt<T> {

    private static final Opt<?> EMPTY = new Opt<>(null);

    @Nullable
    private final T value;

    private Opt(@Nullable T value) {
        this.value = value;
    }

    /**
     * Present when the value is not null, else empty.
     */
    public static <T> Opt<T> of(@Nullable T value) {
        return value == null ? empty() : new Opt<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Opt<T> empty() {
        return (Opt<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws NoSuchElementException when empty.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("Opt is empty");
        }
        return value;
    }
}
