package com.bradalia.luna.viewmodel;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * A view model whose values may be set from any thread.
 */
public class BaseViewModel extends ViewModel {

    /** Sets the value at once on the main thread, else posts it there. */
    protected <T> void setValue(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
