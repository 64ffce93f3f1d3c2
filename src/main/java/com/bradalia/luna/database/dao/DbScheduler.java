/*
 * Runs Rx work on a scheduler backed by the AndroidX IO thread executor and delivers results on
 * the Android main thread. One shared DatabaseTransformer implements all five RxJava 2 transformer
 * interfaces, so each typed factory method returns that same object and compose() picks the
 * matching apply overload. getDbScheduler exposes the same IO scheduler for callers that only need
 * subscribeOn, such as blocking reads.
 */
package com.bradalia.luna.database.dao;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class DbScheduler {

    /**
     * Holds no state, so one instance serves every stream type and every thread.
     */
    public static final DatabaseTransformer transformer = new DatabaseTransformer();

    public static CompletableTransformer completableDatabaseScheduler() {
        return transformer;
    }

    /**
     * The raw-typed instance is handed out as the generic type through an unchecked conversion,
     * which holds because apply never changes the element type.
     */
    public static <T> SingleTransformer<T, T> singleDatabaseScheduler() {
        return transformer;
    }

    public static <T> MaybeTransformer<T, T> maybeDatabaseScheduler() {
        return transformer;
    }

    public static <T> ObservableTransformer<T, T> observableDatabaseScheduler() {
        return transformer;
    }

    public static <T> FlowableTransformer<T, T> flowableDatabaseScheduler() {
        return transformer;
    }

    public static Scheduler getDbScheduler() {
        return DatabaseTransformer.ioScheduler;
    }

    public static class DatabaseTransformer implements CompletableTransformer, SingleTransformer,
            MaybeTransformer, ObservableTransformer, FlowableTransformer {

        /**
         * Built once when the class loads; the lint suppression is needed because ArchTaskExecutor
         * is restricted library API.
         */
        @SuppressLint("RestrictedApi")
        public static final Scheduler ioScheduler = Schedulers.from(
                ArchTaskExecutor.getIOThreadExecutor());

        @NonNull
        @Override
        public CompletableSource apply(@NonNull Completable upstream) {
            // subscribeOn puts the subscription, and so the database call, on the IO pool;
            // observeOn then moves every emission and terminal event to the main thread, so
            // downstream callbacks can touch views.
            return upstream
                    .subscribeOn(ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @NonNull
        @Override
        public SingleSource apply(@NonNull Single upstream) {
            return upstream
                    .subscribeOn(ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @NonNull
        @Override
        public MaybeSource apply(@NonNull Maybe upstream) {
            return upstream
                    .subscribeOn(ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @NonNull
        @Override
        public ObservableSource apply(@NonNull Observable upstream) {
            return upstream
                    .subscribeOn(ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @NonNull
        @Override
        public Publisher apply(@NonNull Flowable upstream) {
            // Same ordering as above; FlowableTransformer requires the result as a Publisher.
            return upstream
                    .subscribeOn(ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
