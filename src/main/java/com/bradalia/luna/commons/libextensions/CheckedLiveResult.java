/*
 * Wraps each value that is set or posted in a LiveResult carrying a handled flag, so the value is
 * handed out once. getValue and observe pass the stored wrapper through a shared unwrapper that
 * returns the content and marks it handled; later readers get null. The flag lives on the stored
 * wrapper, so getValue, every observer and LiveResultObserver all compete for one delivery until a
 * new value is set.
 */
package com.bradalia.luna.commons.libextensions;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

/**
 * Live data which can only be accessed once. Methods are also named after their namesakes in {@link MutableLiveData}.
 */
public class CheckedLiveResult<T> {

    /**
     * Raw, so one instance serves every T; a null wrapper maps to null, and any other wrapper is
     * consumed.
     */
    private static final Function unwrapper = (input) -> input == null ? null : ((LiveResult) input).getIfNotHandled();
    private MutableLiveData<LiveResult<T>> liveData;

    public CheckedLiveResult() {
        this(new MutableLiveData<>());
    }

    public CheckedLiveResult(MutableLiveData<LiveResult<T>> liveData) {
        this.liveData = liveData;
    }

    public void postValue(T value) {
        liveData.postValue(new LiveResult<>(value));
    }

    public void setValue(T value) {
        liveData.setValue(new LiveResult<>(value));
    }

    /**
     * @return the value if it has not been {@link #observe(LifecycleOwner, Observer) previously observed}; {@code null}
     * otherwise. Thread safety is not guaranteed, as {@link MutableLiveData} itself has no such guarantee.
     */
    @Nullable
    public T getValue() {
        // Example: after setValue(5), the first getValue returns 5 and the next returns null.
        return CheckedLiveResult.<T>getUnwrapper().apply(liveData.getValue());
    }

    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        // Each call builds its own mapped LiveData, so with two observers only the first unwrapper
        // to run gets the content and the other receives null.
        Transformations.<LiveResult<T>, T>map(liveData, CheckedLiveResult.<T>getUnwrapper()::apply).observe(owner, observer);
    }

    public static <T> Function<LiveResult<T>, T> getUnwrapper() {
        return unwrapper;
    }

    public static class LiveResultObserver<T> implements Observer<LiveResult<T>> {
        private final ContentNotHandled<T> callback;

        public LiveResultObserver(ContentNotHandled<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onChanged(@Nullable LiveResult<T> liveResult) {
            // Unlike observe, this skips null wrappers and handled or null content instead of
            // forwarding null.
            if (liveResult != null) {
                T content = liveResult.getIfNotHandled();
                if (content != null) {
                    callback.onContentNotHandled(content);
                }
            }
        }

        public interface ContentNotHandled<T> {
            void onContentNotHandled(T content);
        }
    }

    public static class LiveResult<A> {
        private final A content;
        private boolean handled = false;

        public LiveResult(A content) {
            this.content = content;
            this.handled = false;
        }

        public A get() {
            return content;
        }

        /**
         * A wrapper holding null also returns null, so that case looks the same as already
         * handled.
         */
        @Nullable
        public A getIfNotHandled() {
            if (handled) return null;
            setHandled();
            return content;
        }

        /**
         * Like get, this reads without marking the result handled.
         */
        public A peek() {
            return content;
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled() {
            handled = true;
        }
    }
}
