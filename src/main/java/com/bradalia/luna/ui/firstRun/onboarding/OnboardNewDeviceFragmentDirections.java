/*
 * Builds the navigation requests that leave the new-device onboarding screen. Each static factory
 * returns a NavDirections object: its action id picks the graph edge, and its getArguments bundle
 * carries the values the next screen reads. Each request keeps its arguments in a private map
 * keyed by argument name, filled by the constructor and the chained setters. The generation-type
 * action needs an int array of onboarding types up front. On both actions hasUserAccount is
 * optional, but it must be set before its getter, equals, hashCode or toString run.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.Arrays;
import java.util.HashMap;

public class OnboardNewDeviceFragmentDirections {
    /**
     * Rejects a null array at once through the private constructor, and the setter applies the
     * same check, so a generation-type request always holds onboardingTypes.
     */
    @NonNull
    public static ActionNewDeviceToChooseGenerationType actionNewDeviceToChooseGenerationType(
            @NonNull
                    int[] onboardingTypes) {
        return new ActionNewDeviceToChooseGenerationType(onboardingTypes);
    }

    @NonNull
    public static ActionNewDeviceToKeypadCheck actionNewDeviceToKeypadCheck() {
        return new ActionNewDeviceToKeypadCheck();
    }

    public static class ActionNewDeviceToChooseGenerationType implements NavDirections {
        /**
         * Raw map from argument name to value. Whether a key is present, not just its value,
         * decides what getArguments emits and what equals compares.
         */
        private final HashMap arguments = new HashMap();

        private ActionNewDeviceToChooseGenerationType(@NonNull int[] onboardingTypes) {
            if (onboardingTypes == null) {
                throw new IllegalArgumentException("Argument \"onboardingTypes\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("onboardingTypes", onboardingTypes);
        }

        @NonNull
        public ActionNewDeviceToChooseGenerationType setOnboardingTypes(@NonNull int[] onboardingTypes) {
            if (onboardingTypes == null) {
                throw new IllegalArgumentException("Argument \"onboardingTypes\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("onboardingTypes", onboardingTypes);
            return this;
        }

        @NonNull
        public ActionNewDeviceToChooseGenerationType setHasUserAccount(boolean hasUserAccount) {
            // The boolean is autoboxed into the map. Until this is called the key is absent, and
            // getHasUserAccount cannot unbox it.
            this.arguments.put("hasUserAccount", hasUserAccount);
            return this;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // Builds a new Bundle on every call and writes only the keys present in the map, so an
            // unset hasUserAccount is missing from the bundle rather than sent as false.
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("onboardingTypes")) {
                int[] onboardingTypes = (int[]) this.arguments.get("onboardingTypes");
                __outBundle.putIntArray("onboardingTypes", onboardingTypes);
            }
            if (this.arguments.containsKey("hasUserAccount")) {
                boolean hasUserAccount = (Boolean) this.arguments.get("hasUserAccount");
                __outBundle.putBoolean("hasUserAccount", hasUserAccount);
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action__newDevice_to_chooseGenerationType;
        }

        @NonNull
        public int[] getOnboardingTypes() {
            return (int[]) this.arguments.get("onboardingTypes");
        }

        public boolean getHasUserAccount() {
            // Unboxing a missing value throws NullPointerException, so setHasUserAccount must run
            // before this is called.
            return (Boolean) this.arguments.get("hasUserAccount");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionNewDeviceToChooseGenerationType.class != object.getClass()) {
                return false;
            }
            ActionNewDeviceToChooseGenerationType that = (ActionNewDeviceToChooseGenerationType) object;
            if (this.arguments.containsKey("onboardingTypes") != that.arguments.containsKey("onboardingTypes")) {
                return false;
            }
            // Arrays.equals compares element by element, so two distinct arrays with the same
            // contents count as equal.
            if (!Arrays.equals(getOnboardingTypes(), that.getOnboardingTypes())) {
                return false;
            }
            if (this.arguments.containsKey("hasUserAccount") != that.arguments.containsKey("hasUserAccount")) {
                return false;
            }
            if (getHasUserAccount() != that.getHasUserAccount()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines fields with a multiplier of 31 and uses Arrays.hashCode, matching the
            // content-based equals. Example: onboardingTypes {216} hashes to 31*1+216 = 247, which
            // gives 31+247 = 278. With hasUserAccount false this becomes 278*31+0 = 8618, and the
            // last step gives 8618*31 + actionId = 267158 + actionId.
            int result = 1;
            result = 31 * result + Arrays.hashCode(getOnboardingTypes());
            result = 31 * result + (getHasUserAccount() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionNewDeviceToChooseGenerationType(actionId=" + getActionId() + "){"
                    + "onboardingTypes=" + getOnboardingTypes()
                    + ", hasUserAccount=" + getHasUserAccount()
                    + "}";
        }
    }

    public static class ActionNewDeviceToKeypadCheck implements NavDirections {
        /**
         * Holds only the optional hasUserAccount flag; the private no-argument constructor leaves
         * the map empty.
         */
        private final HashMap arguments = new HashMap();

        private ActionNewDeviceToKeypadCheck() {
        }

        @NonNull
        public ActionNewDeviceToKeypadCheck setHasUserAccount(boolean hasUserAccount) {
            this.arguments.put("hasUserAccount", hasUserAccount);
            return this;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("hasUserAccount")) {
                boolean hasUserAccount = (Boolean) this.arguments.get("hasUserAccount");
                __outBundle.putBoolean("hasUserAccount", hasUserAccount);
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action__newDevice_to_keypadCheck;
        }

        public boolean getHasUserAccount() {
            return (Boolean) this.arguments.get("hasUserAccount");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionNewDeviceToKeypadCheck.class != object.getClass()) {
                return false;
            }
            ActionNewDeviceToKeypadCheck that = (ActionNewDeviceToKeypadCheck) object;
            if (this.arguments.containsKey("hasUserAccount") != that.arguments.containsKey("hasUserAccount")) {
                return false;
            }
            if (getHasUserAccount() != that.getHasUserAccount()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Same scheme without the array: with hasUserAccount true, 31*1+1 = 32, then 32*31 +
            // actionId = 992 + actionId.
            int result = 1;
            result = 31 * result + (getHasUserAccount() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionNewDeviceToKeypadCheck(actionId=" + getActionId() + "){"
                    + "hasUserAccount=" + getHasUserAccount()
                    + "}";
        }
    }
}
