/*
 * Builds the navigation requests that leave the credentials processing screen, each pairing an
 * R.id action with its arguments. Two targets take no arguments and use ActionOnlyNavDirections,
 * whose argument bundle is empty. The other three return nested classes that keep their values in
 * a HashMap keyed by argument name. Those classes turn the map into a Bundle in getArguments and
 * base equals and hashCode on the same keys plus the action id, so two requests built from equal
 * values compare equal.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.Arrays;
import java.util.HashMap;

public class CredentialsProcessingFragmentDirections {
    @NonNull
    public static NavDirections actionCredentialsProcessingFragmentToSecurityAreaAccessManagement() {
        // Only the action id travels on this route; the destination receives no arguments from it.
        return new ActionOnlyNavDirections(R.id.action_only_from_credentials);
    }

    @NonNull
    public static NavDirections actionCredentialsProcessingFragmentToKeyFobDetailsFragment() {
        // Also carries no arguments; only the action id differs from the method above.
        return new ActionOnlyNavDirections(R.id.action_only_from_credentials_alternate);
    }

    @NonNull
    public static ActionCredentialsProcessingFragmentToKeyFobSetupFragment actionCredentialsProcessingFragmentToKeyFobSetupFragment(@NonNull String credentialsId, @NonNull String alarmId, @NonNull String[] userSecurityAreas) {
        // A null for any of the three parameters makes the constructor throw
        // IllegalArgumentException, so no direction object is returned.
        return new ActionCredentialsProcessingFragmentToKeyFobSetupFragment(credentialsId, alarmId, userSecurityAreas);
    }

    @NonNull
    public static ActionCredentialsProcessingFragmentToManageUserAlarmCode actionCredentialsProcessingFragmentToManageUserAlarmCode(@NonNull String userId, @NonNull String deviceId, boolean showPositiveBanner) {
        // userId and deviceId must be non-null or the constructor throws; the boolean needs no
        // check.
        return new ActionCredentialsProcessingFragmentToManageUserAlarmCode(userId, deviceId, showPositiveBanner);
    }

    @NonNull
    public static ActionCredentialsProcessingFragmentToDigitalPersonalCode actionCredentialsProcessingFragmentToDigitalPersonalCode(@NonNull String alarmId, @NonNull String userId, boolean isFromCredentials, boolean showDeactivatedBanner) {
        // Same four arguments, under the same names, as the matching action in
        // ManageUserAlarmCodeFragmentDirections; only the action id differs.
        return new ActionCredentialsProcessingFragmentToDigitalPersonalCode(alarmId, userId, isFromCredentials, showDeactivatedBanner);
    }

    /**
     * Direction to the key fob setup screen carrying two strings and a string array.
     */
    public static class ActionCredentialsProcessingFragmentToKeyFobSetupFragment implements NavDirections {
        /**
         * Maps each argument name to its value; these names are also the Bundle keys written by
         * getArguments, so the receiving screen reads the values under the same names.
         */
        public final HashMap arguments;

        public ActionCredentialsProcessingFragmentToKeyFobSetupFragment(@NonNull String credentialsId, @NonNull String alarmId, @NonNull String[] userSecurityAreas) {
            // Each null check runs before its put and in parameter order, so with both
            // credentialsId and alarmId null the exception message names credentialsId.
            this.arguments = new HashMap();
            if (credentialsId == null) {
                throw new IllegalArgumentException("Argument \"credentialsId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("credentialsId", credentialsId);
            if (alarmId == null) {
                throw new IllegalArgumentException("Argument \"alarmId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("alarmId", alarmId);
            if (userSecurityAreas == null) {
                throw new IllegalArgumentException("Argument \"userSecurityAreas\" is marked as non-null but was passed a null value.");
            }
            // The array is stored in the map as the reference the caller passed.
            this.arguments.put("userSecurityAreas", userSecurityAreas);
        }

        @Override
        public int getActionId() {
            // The navigation controller uses this id to choose which graph action to follow.
            return R.id.action_credentialsProcessingFragment_to_keyFobSetupFragment;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // A new Bundle is built on every call, with the typed put method each value needs; a
            // key absent from the map is left out rather than written as null.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("credentialsId")) {
                __result.putString("credentialsId", (String) this.arguments.get("credentialsId"));
            }
            if (this.arguments.containsKey("alarmId")) {
                __result.putString("alarmId", (String) this.arguments.get("alarmId"));
            }
            if (this.arguments.containsKey("userSecurityAreas")) {
                __result.putStringArray("userSecurityAreas", (String[]) this.arguments.get("userSecurityAreas"));
            }
            return __result;
        }

        @NonNull
        public String getCredentialsId() {
            // Casts the stored Object back to String; the constructor's null check is what backs
            // the @NonNull mark.
            return (String) this.arguments.get("credentialsId");
        }

        @NonNull
        public String getAlarmId() {
            return (String) this.arguments.get("alarmId");
        }

        @NonNull
        public String[] getUserSecurityAreas() {
            // Returns the same array reference held in the map, so later changes to its elements
            // show up in equals and hashCode.
            return (String[]) this.arguments.get("userSecurityAreas");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCredentialsProcessingFragmentToKeyFobSetupFragment that = (ActionCredentialsProcessingFragmentToKeyFobSetupFragment) object;
            // Key presence is compared before values, so an object lacking a key never equals one
            // that has it, even if both getters would return null.
            if (this.arguments.containsKey("credentialsId") != that.arguments.containsKey("credentialsId")) {
                return false;
            }
            // Null-safe string comparison: two nulls match, a single null does not.
            if (getCredentialsId() == null ? that.getCredentialsId() != null : !getCredentialsId().equals(that.getCredentialsId())) {
                return false;
            }
            if (this.arguments.containsKey("alarmId") != that.arguments.containsKey("alarmId")) {
                return false;
            }
            if (getAlarmId() == null ? that.getAlarmId() != null : !getAlarmId().equals(that.getAlarmId())) {
                return false;
            }
            if (this.arguments.containsKey("userSecurityAreas") != that.arguments.containsKey("userSecurityAreas")) {
                return false;
            }
            // Arrays.equals compares element by element, so two requests holding different arrays
            // with the same strings in the same order are equal.
            if (!Arrays.equals(getUserSecurityAreas(), that.getUserSecurityAreas())) {
                return false;
            }
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Folds the fields with multiplier 31 in the order equals checks them, using 0 for a
            // null string and Arrays.hashCode so equal arrays hash alike; with string hashes 1 and
            // 2, array hash 3 and action id 4 the result is ((((1+31)*31+2)*31+3)*31)+4 = 955331,
            // and larger values wrap in int arithmetic.
            return (((((((getCredentialsId() != null ? getCredentialsId().hashCode() : 0) + 31) * 31) + (getAlarmId() != null ? getAlarmId().hashCode() : 0)) * 31) + Arrays.hashCode(getUserSecurityAreas())) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionCredentialsProcessingFragmentToKeyFobSetupFragment(actionId=" + getActionId() + "){credentialsId=" + getCredentialsId() + ", alarmId=" + getAlarmId() + ", userSecurityAreas=" + getUserSecurityAreas() + "}";
        }
    }

    /**
     * Direction to the user alarm code screen carrying two strings and one boolean.
     */
    public static class ActionCredentialsProcessingFragmentToManageUserAlarmCode implements NavDirections {
        public final HashMap arguments;

        public ActionCredentialsProcessingFragmentToManageUserAlarmCode(@NonNull String userId, @NonNull String deviceId, boolean showPositiveBanner) {
            this.arguments = new HashMap();
            if (userId == null) {
                throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("userId", userId);
            if (deviceId == null) {
                throw new IllegalArgumentException("Argument \"deviceId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("deviceId", deviceId);
            // The flag is boxed into the map without a null check; getArguments and
            // isShowPositiveBanner unbox it again.
            this.arguments.put("showPositiveBanner", Boolean.valueOf(showPositiveBanner));
        }

        @Override
        public int getActionId() {
            return R.id.action_credentialsProcessingFragment_to_manageUserAlarmCode;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("userId")) {
                __result.putString("userId", (String) this.arguments.get("userId"));
            }
            if (this.arguments.containsKey("deviceId")) {
                __result.putString("deviceId", (String) this.arguments.get("deviceId"));
            }
            if (this.arguments.containsKey("showPositiveBanner")) {
                // The stored Boolean is unboxed so the Bundle holds a primitive boolean under the
                // same key.
                __result.putBoolean("showPositiveBanner", ((Boolean) this.arguments.get("showPositiveBanner")).booleanValue());
            }
            return __result;
        }

        @NonNull
        public String getUserId() {
            return (String) this.arguments.get("userId");
        }

        @NonNull
        public String getDeviceId() {
            return (String) this.arguments.get("deviceId");
        }

        public boolean isShowPositiveBanner() {
            // Unboxing throws NullPointerException if the map has no showPositiveBanner entry.
            return ((Boolean) this.arguments.get("showPositiveBanner")).booleanValue();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCredentialsProcessingFragmentToManageUserAlarmCode that = (ActionCredentialsProcessingFragmentToManageUserAlarmCode) object;
            if (this.arguments.containsKey("userId") != that.arguments.containsKey("userId")) {
                return false;
            }
            if (getUserId() == null ? that.getUserId() != null : !getUserId().equals(that.getUserId())) {
                return false;
            }
            if (this.arguments.containsKey("deviceId") != that.arguments.containsKey("deviceId")) {
                return false;
            }
            if (getDeviceId() == null ? that.getDeviceId() != null : !getDeviceId().equals(that.getDeviceId())) {
                return false;
            }
            if (this.arguments.containsKey("showPositiveBanner") != that.arguments.containsKey("showPositiveBanner")) {
                return false;
            }
            // The flag and the action id are compared together in the final step, after every
            // key-presence check has passed.
            if (isShowPositiveBanner() == that.isShowPositiveBanner() && getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // With userId hash 5, deviceId hash 7, showPositiveBanner true (counted as 1) and
            // action id 9 this gives ((((5+31)*31+7)*31+1)*31)+9 = 1079243; a false flag adds 0
            // instead.
            return (((((((getUserId() != null ? getUserId().hashCode() : 0) + 31) * 31) + (getDeviceId() != null ? getDeviceId().hashCode() : 0)) * 31) + (isShowPositiveBanner() ? 1 : 0)) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionCredentialsProcessingFragmentToManageUserAlarmCode(actionId=" + getActionId() + "){userId=" + getUserId() + ", deviceId=" + getDeviceId() + ", showPositiveBanner=" + isShowPositiveBanner() + "}";
        }
    }

    /**
     * Direction to the digital personal code screen carrying two ids and two flags.
     */
    public static class ActionCredentialsProcessingFragmentToDigitalPersonalCode implements NavDirections {
        public final HashMap arguments;

        public ActionCredentialsProcessingFragmentToDigitalPersonalCode(@NonNull String alarmId, @NonNull String userId, boolean isFromCredentials, boolean showDeactivatedBanner) {
            this.arguments = new HashMap();
            if (alarmId == null) {
                throw new IllegalArgumentException("Argument \"alarmId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("alarmId", alarmId);
            if (userId == null) {
                throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("userId", userId);
            // Both flags are stored whenever construction succeeds, so the map then holds four
            // entries.
            this.arguments.put("isFromCredentials", Boolean.valueOf(isFromCredentials));
            this.arguments.put("showDeactivatedBanner", Boolean.valueOf(showDeactivatedBanner));
        }

        @Override
        public int getActionId() {
            return R.id.action_credentialsProcessingFragment_to_digitalPersonalCode;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("alarmId")) {
                __result.putString("alarmId", (String) this.arguments.get("alarmId"));
            }
            if (this.arguments.containsKey("userId")) {
                __result.putString("userId", (String) this.arguments.get("userId"));
            }
            if (this.arguments.containsKey("isFromCredentials")) {
                // Each flag is unboxed into a primitive boolean Bundle entry under its own key.
                __result.putBoolean("isFromCredentials", ((Boolean) this.arguments.get("isFromCredentials")).booleanValue());
            }
            if (this.arguments.containsKey("showDeactivatedBanner")) {
                __result.putBoolean("showDeactivatedBanner", ((Boolean) this.arguments.get("showDeactivatedBanner")).booleanValue());
            }
            return __result;
        }

        @NonNull
        public String getAlarmId() {
            return (String) this.arguments.get("alarmId");
        }

        @NonNull
        public String getUserId() {
            return (String) this.arguments.get("userId");
        }

        public boolean isFromCredentials() {
            return ((Boolean) this.arguments.get("isFromCredentials")).booleanValue();
        }

        public boolean isShowDeactivatedBanner() {
            return ((Boolean) this.arguments.get("showDeactivatedBanner")).booleanValue();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionCredentialsProcessingFragmentToDigitalPersonalCode that = (ActionCredentialsProcessingFragmentToDigitalPersonalCode) object;
            if (this.arguments.containsKey("alarmId") != that.arguments.containsKey("alarmId")) {
                return false;
            }
            if (getAlarmId() == null ? that.getAlarmId() != null : !getAlarmId().equals(that.getAlarmId())) {
                return false;
            }
            if (this.arguments.containsKey("userId") != that.arguments.containsKey("userId")) {
                return false;
            }
            if (getUserId() == null ? that.getUserId() != null : !getUserId().equals(that.getUserId())) {
                return false;
            }
            if (this.arguments.containsKey("isFromCredentials") != that.arguments.containsKey("isFromCredentials")) {
                return false;
            }
            // Flags are compared by value right after their key-presence check, so a mismatch
            // returns false before the remaining argument is examined.
            if (isFromCredentials() != that.isFromCredentials()) {
                return false;
            }
            if (this.arguments.containsKey("showDeactivatedBanner") != that.arguments.containsKey("showDeactivatedBanner")) {
                return false;
            }
            if (isShowDeactivatedBanner() == that.isShowDeactivatedBanner() && getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // With alarmId hash 1, userId hash 2, isFromCredentials true, showDeactivatedBanner
            // false and action id 3 this gives (((((1+31)*31+2)*31+1)*31+0)*31)+3 = 29613218.
            return (((((((((getAlarmId() != null ? getAlarmId().hashCode() : 0) + 31) * 31) + (getUserId() != null ? getUserId().hashCode() : 0)) * 31) + (isFromCredentials() ? 1 : 0)) * 31) + (isShowDeactivatedBanner() ? 1 : 0)) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionCredentialsProcessingFragmentToDigitalPersonalCode(actionId=" + getActionId() + "){alarmId=" + getAlarmId() + ", userId=" + getUserId() + ", isFromCredentials=" + isFromCredentials() + ", showDeactivatedBanner=" + isShowDeactivatedBanner() + "}";
        }
    }
}
