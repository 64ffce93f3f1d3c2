package com.bradalia.luna.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The serial number scanned from a device's barcode, shared by the setup screens of one activity.
 */
public class BarcodeScanViewModel extends ViewModel {
    private final MutableLiveData<String> serial = new MutableLiveData<>();

    public void setSerial(String serial) {
        this.serial.setValue(serial);
    }

    public LiveData<String> getSerial() {
        return serial;
    }
}
