/*
 * Builds the navigation request that leads from the user alarm code screen to the digital personal
 * code screen, carrying an alarm id, a user id and two flags. The nested class stores them in a
 * HashMap keyed by argument name and copies them into a new Bundle in getArguments. Its equals and
 * hashCode use the same values plus the action id. It uses the same argument names as the matching
 * action in CredentialsProcessingFragmentDirections, so the destination reads its Bundle the same
 * way from either route.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class ManageUserAlarmCodeFragmentDirections {
    @NonNull
    public static ActionManageUserAlarmCodeToDigitalPersonalCode actionManageUserAlarmCodeToDigitalPersonalCode(@NonNull String alarmId, @NonNull String userId, boolean isFromCredentials, boolean showDeactivatedBanner) {
        // A null alarmId or userId makes the constructor throw IllegalArgumentException; the flags
        // need no check.
        return new ActionManageUserAlarmCodeToDigitalPersonalCode(alarmId, userId, isFromCredentials, showDeactivatedBanner);
    }

    public static class ActionManageUserAlarmCodeToDigitalPersonalCode implements NavDirections {
        public final HashMap arguments;

        /**
         * Null checks run in parameter order before each put, so with both ids null the message
         * names alarmId.
         */
        public ActionManageUserAlarmCodeToDigitalPersonalCode(@NonNull String alarmId, @NonNull String userId, boolean isFromCredentials, boolean showDeactivatedBanner) {
            this.arguments = new HashMap();
            if (alarmId == null) {
                throw new IllegalArgumentException("Argument \"alarmId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("alarmId", alarmId);
            if (userId == null) {
                throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("userId", userId);
            // Both flags are always stored once the id checks pass, so a constructed object holds
            // four entries.
            this.arguments.put("isFromCredentials", Boolean.valueOf(isFromCredentials));
            this.arguments.put("showDeactivatedBanner", Boolean.valueOf(showDeactivatedBanner));
        }

        @Override
        public int getActionId() {
            return R.id.action_manageUserAlarmCode_to_digitalPersonalCode;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // A fresh Bundle is built per call; keys absent from the map are omitted rather than
            // written as null.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("alarmId")) {
                __result.putString("alarmId", (String) this.arguments.get("alarmId"));
            }
            if (this.arguments.containsKey("userId")) {
                __result.putString("userId", (String) this.arguments.get("userId"));
            }
            if (this.arguments.containsKey("isFromCredentials")) {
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
            // Unboxes the stored Boolean, so a missing isFromCredentials entry throws
            // NullPointerException.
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
            ActionManageUserAlarmCodeToDigitalPersonalCode that = (ActionManageUserAlarmCodeToDigitalPersonalCode) object;
            // Key presence is checked before each value, so an object lacking a key never equals
            // one that holds it.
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
            // With alarmId hash 2, userId hash 3, isFromCredentials false, showDeactivatedBanner
            // true and action id 5 this gives (((((2+31)*31+3)*31+0)*31+1)*31)+5 = 30565602;
            // larger values wrap in int arithmetic.
            return (((((((((getAlarmId() != null ? getAlarmId().hashCode() : 0) + 31) * 31) + (getUserId() != null ? getUserId().hashCode() : 0)) * 31) + (isFromCredentials() ? 1 : 0)) * 31) + (isShowDeactivatedBanner() ? 1 : 0)) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionManageUserAlarmCodeToDigitalPersonalCode(actionId=" + getActionId() + "){alarmId=" + getAlarmId() + ", userId=" + getUserId() + ", isFromCredentials=" + isFromCredentials() + ", showDeactivatedBanner=" + isShowDeactivatedBanner() + "}";
        }
    }
}
