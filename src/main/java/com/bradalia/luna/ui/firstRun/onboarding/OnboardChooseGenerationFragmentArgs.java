/*
 * Reads this screen's two navigation arguments from a Bundle and exposes them through typed
 * getters. fromBundle requires both keys to be present and throws IllegalArgumentException for the
 * first one that is missing, but it accepts a null value for either key. The values are stored in
 * argumentMap, and equals, hashCode and toString all read them back through the getters.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.bradalia.luna.model.devicePicker.DevicePickerDevice;

import java.util.Arrays;
import java.util.HashMap;

public class OnboardChooseGenerationFragmentArgs implements NavArgs {
    /**
     * Keyed by the same strings used in the Bundle. fromBundle either stores both keys or throws,
     * so the casts in the getters match the types that were stored.
     */
    public final HashMap argumentMap;

    private OnboardChooseGenerationFragmentArgs(){
        this.argumentMap = new HashMap();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static OnboardChooseGenerationFragmentArgs fromBundle(@NonNull Bundle bundle) {
        OnboardChooseGenerationFragmentArgs __result = new OnboardChooseGenerationFragmentArgs();
        // Lets the Bundle find the DevicePickerDevice class when it rebuilds the parcelables,
        // because the default class loader may not reach app classes.
        bundle.setClassLoader(OnboardChooseGenerationFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("onboardingTypes")) {
            int[] onboardingTypes;
            onboardingTypes = bundle.getIntArray("onboardingTypes");
            __result.argumentMap.put("onboardingTypes", onboardingTypes);
        } else {
            throw new IllegalArgumentException("Required argument \"onboardingTypes\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("device_picker_device")) {
            DevicePickerDevice[] devicePickerDevice;
            // The array comes back typed as Parcelable[] at runtime and cannot be cast to
            // DevicePickerDevice[]. Its elements are therefore copied into a new array of the
            // right type, and arraycopy throws ArrayStoreException if any element is some other
            // Parcelable. A present key with a null value stays null.
            Parcelable[] __array = bundle.getParcelableArray("device_picker_device");
            if (__array != null) {
                devicePickerDevice = new DevicePickerDevice[__array.length];
                System.arraycopy(__array, 0, devicePickerDevice, 0, __array.length);
            } else {
                devicePickerDevice = null;
            }
            __result.argumentMap.put("device_picker_device", devicePickerDevice);
        } else {
            throw new IllegalArgumentException("Required argument \"device_picker_device\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public DevicePickerDevice[] getDevicePickerDevices(
 ) {
        return (DevicePickerDevice[]) argumentMap.get("device_picker_device");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public int[] getOnboardingTypes(
 ) {
        return (int[]) argumentMap.get("onboardingTypes");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        OnboardChooseGenerationFragmentArgs that = (OnboardChooseGenerationFragmentArgs) object;
        // Key presence is compared first and contents second, with Arrays.equals. Two args holding
        // different array instances with equal elements are therefore equal, and two null arrays
        // also compare equal.
        if (argumentMap.containsKey("onboardingTypes") != that.argumentMap.containsKey("onboardingTypes")) {
            return false;
        }
        if (!Arrays.equals(getOnboardingTypes(), that.getOnboardingTypes())) {
            return false;
        }
        if (argumentMap.containsKey("device_picker_device") != that.argumentMap.containsKey("device_picker_device")) {
            return false;
        }
        if (!Arrays.equals(getDevicePickerDevices(), that.getDevicePickerDevices())) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
        int result = 1;
        // Combines the array contents with the usual 31 multiplier, consistent with equals. For
        // example, two empty arrays give 31*1+1 = 32 after the first step and 31*32+1 = 993 after
        // the second, and a null array adds 0.
        result = 31 * result + Arrays.hashCode(getOnboardingTypes());
        result = 31 * result + Arrays.hashCode(getDevicePickerDevices());
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        return "OnboardChooseGenerationFragmentArgs{"
            + "onboardingTypes=" + getOnboardingTypes()
            + ", devicePickerDevice=" + getDevicePickerDevices()
        + "}";
    }
}
