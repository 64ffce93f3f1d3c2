/*
 * Holds the current DeviceCapability in a LiveData that observers read through getCapability,
 * while setCapability updates it through the base class's setValue helper.
 */
package com.bradalia.luna.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bradalia.luna.model.capability.DeviceCapability;

public class DeviceCapabilityViewModel extends BaseViewModel {
    public MutableLiveData<DeviceCapability> capability = new MutableLiveData<DeviceCapability>();

    public LiveData<DeviceCapability> getCapability(){
        return capability;
    }

    public void setCapability(DeviceCapability capability){
        setValue(this.capability, capability);
    }
}
