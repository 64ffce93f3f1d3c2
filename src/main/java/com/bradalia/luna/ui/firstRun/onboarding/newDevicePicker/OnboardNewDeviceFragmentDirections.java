/*
 * Builds the navigation action from the new-device screen to the choose-generation screen,
 * carrying the onboarding types and the devices. The static factory wraps both values in
 * ActionNewDeviceToChooseGenerationType. Its getArguments writes them into a Bundle under the same
 * keys that OnboardChooseGenerationFragmentArgs.fromBundle reads, and getActionId returns the ID
 * of the navigation action.
 */
package com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;
import com.bradalia.luna.model.devicePicker.DevicePickerDevice;

import java.util.Arrays;
import java.util.HashMap;

public class OnboardNewDeviceFragmentDirections {

    /**
     * Either array may be null. The constructor stores both keys no matter what, so the receiving
     * side's required-key checks pass even when the values are null.
     */
    @NonNull
    public static ActionNewDeviceToChooseGenerationType actionNewDeviceToChooseGenerationType(
@Nullable int[] onboardingTypes,
@Nullable DevicePickerDevice[] devicePickerDevice) {
        return new ActionNewDeviceToChooseGenerationType(onboardingTypes, devicePickerDevice);
    }

    public static class ActionNewDeviceToChooseGenerationType implements NavDirections {
        /**
         * Holds both keys from construction on, because the constructor puts them in
         * unconditionally.
         */
        public final HashMap argumentMap = new HashMap();

        public ActionNewDeviceToChooseGenerationType(@Nullable int[] onboardingTypes,
                @Nullable DevicePickerDevice[] devicePickerDevice) {
            argumentMap.put("onboardingTypes", onboardingTypes);
            argumentMap.put("device_picker_device", devicePickerDevice);
        }

        @Override
        @NonNull
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Both keys are always present after construction, so each value is written even when
            // it is null, and the null is stored under its key in the Bundle.
            if (argumentMap.containsKey("onboardingTypes")) {
                int[] onboardingTypes = (int[]) argumentMap.get("onboardingTypes");
                __result.putIntArray("onboardingTypes", onboardingTypes);
            }
            if (argumentMap.containsKey("device_picker_device")) {
                // Array covariance lets the typed array be assigned to Parcelable[] without a
                // copy. The receiving side copies it back into a DevicePickerDevice[].
                Parcelable[] devicePickerDevice = (DevicePickerDevice[]) argumentMap.get("device_picker_device");
                __result.putParcelableArray("device_picker_device", devicePickerDevice);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Identifies the navigation action that a NavController follows, using these
            // arguments, to reach the choose-generation destination.
            return R.id.action__newDevice_to_chooseGenerationType;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public int[] getOnboardingTypes() {
            return (int[]) argumentMap.get("onboardingTypes");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public DevicePickerDevice[] getDevicePickerDevices() {
            return (DevicePickerDevice[]) argumentMap.get("device_picker_device");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionNewDeviceToChooseGenerationType that = (ActionNewDeviceToChooseGenerationType) object;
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
            // The action ID is also compared, so two objects with equal arguments are equal only
            // when they also target the same action.
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + Arrays.hashCode(getOnboardingTypes());
            result = 31 * result + Arrays.hashCode(getDevicePickerDevices());
            // Includes the action ID so the hash stays consistent with equals, which also compares
            // it.
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionNewDeviceToChooseGenerationType(actionId=" + getActionId() + "){"
                + "onboardingTypes=" + getOnboardingTypes()
                + ", devicePickerDevice=" + getDevicePickerDevices()
            + "}";
        }
    }
}
