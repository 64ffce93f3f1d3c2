package com.bradalia.luna.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bradalia.luna.system.lock.LockUsageMetrics;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the usage metrics of the lock screen's current visit, shared by the lock screen and its
 * SeamlessController. Each init starts a fresh set for the given lock.
 */
public class LockUsageMetricViewModel extends ViewModel {

    public final MutableLiveData<LockUsageMetrics> usageMetrics = new MutableLiveData<>();
    public Disposable creation;

    /** Builds the metrics off the main thread (they read the lock's house from the database). */
    public void init(Lock lock) {
        if (creation != null) {
            creation.dispose();
        }
        creation = Single.fromCallable(() -> new LockUsageMetrics(lock))
                .subscribeOn(Schedulers.io())
                .subscribe(usageMetrics::postValue, e -> { });
    }

    public LiveData<LockUsageMetrics> getUsageMetricsLiveData() {
        return usageMetrics;
    }

    @Override
    protected void onCleared() {
        if (creation != null) {
            creation.dispose();
        }
    }
}
