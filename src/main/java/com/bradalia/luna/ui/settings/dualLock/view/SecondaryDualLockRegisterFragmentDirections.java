/*
 * Builds the navigation request from the secondary lock registration screen to the dual lock
 * settings screen, carrying the primary and secondary lock ids as strings. The factory calls the
 * constructor, which rejects a null id and stores both in a map. getArguments copies them into a
 * Bundle, and getActionId names the graph action for the NavController. equals and hashCode use
 * both ids and the action id, so two requests built from the same pair compare equal and hash
 * alike.
 */
package com.bradalia.luna.ui.settings.dualLock.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class SecondaryDualLockRegisterFragmentDirections {
    /**
     * Both parameters are Strings, so the compiler cannot catch swapped ids; the first is always
     * stored as the primary lock.
     */
    @NonNull
    public static ActionSecondaryDualLockRegisterToSettingsRegisterDualLock actionToSettingsRegisterDualLock(@NonNull String primaryLockId, @NonNull String secondaryLockId) {
        return new ActionSecondaryDualLockRegisterToSettingsRegisterDualLock(primaryLockId, secondaryLockId);
    }

    @SuppressWarnings("unused")
    public static class ActionSecondaryDualLockRegisterToSettingsRegisterDualLock implements NavDirections {
        /**
         * Keys double as Bundle keys and must match the argument names declared by the settings
         * destination.
         */
        public final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public ActionSecondaryDualLockRegisterToSettingsRegisterDualLock(@NonNull String primaryLockId, @NonNull String secondaryLockId) {
            // A null primary id throws before anything is stored; a null secondary id throws after
            // the primary is put, but the object is discarded either way.
            if (primaryLockId == null) {
                throw new IllegalArgumentException("Argument \"primaryLockId\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("primaryLockId", primaryLockId);
                if (secondaryLockId == null) {
                    throw new IllegalArgumentException("Argument \"secondaryLockId\" is marked as non-null but was passed a null value.");
                } else {
                    this.arguments.put("secondaryLockId", secondaryLockId);
                }
            }
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // Copies only present keys; the constructor guarantees both, so the Bundle always
            // holds two strings.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("primaryLockId")) {
                __result.putString("primaryLockId", (String) this.arguments.get("primaryLockId"));
            }

            if (this.arguments.containsKey("secondaryLockId")) {
                __result.putString("secondaryLockId", (String) this.arguments.get("secondaryLockId"));
            }

            return __result;
        }

        @Override
        public int getActionId() {
            // The NavController looks this id up among the current destination's actions in the
            // navigation graph.
            return R.id.action_secondary_dual_lock_register_to_settings_register_dual_lock;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getPrimaryLockId() {
            return (String) this.arguments.get("primaryLockId");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getSecondaryLockId() {
            return (String) this.arguments.get("secondaryLockId");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionSecondaryDualLockRegisterToSettingsRegisterDualLock that = (ActionSecondaryDualLockRegisterToSettingsRegisterDualLock) object;
                // A key present on only one side makes the requests unequal; otherwise values must
                // both be null or be equal strings.
                if (this.arguments.containsKey("primaryLockId") != that.arguments.containsKey("primaryLockId")) {
                    return false;
                } else if (this.getPrimaryLockId() != null) {
                    if (!this.getPrimaryLockId().equals(that.getPrimaryLockId())) {
                        return false;
                    }
                } else if (that.getPrimaryLockId() != null) {
                    return false;
                }
                if (this.arguments.containsKey("secondaryLockId") != that.arguments.containsKey("secondaryLockId")) {
                    return false;
                } else if (this.getSecondaryLockId() != null) {
                    if (!this.getSecondaryLockId().equals(that.getSecondaryLockId())) {
                        return false;
                    }
                } else if (that.getSecondaryLockId() != null) {
                    return false;
                }

                return this.getActionId() == that.getActionId();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // With "a" (97) and "b" (98) the running value is 31*(31*1+97)+98 = 4066, and the
            // result is 31*4066+actionId = 126046+actionId, wrapping if it overflows.
            byte result = 1;
            int result1 = 31 * result + (this.getPrimaryLockId() != null ? this.getPrimaryLockId().hashCode() : 0);
            result1 = 31 * result1 + (this.getSecondaryLockId() != null ? this.getSecondaryLockId().hashCode() : 0);
            result1 = 31 * result1 + this.getActionId();
            return result1;
        }

        @Override
        public String toString() {
            // Shows the action id and both ids in one line.
            return "ActionSecondaryDualLockRegisterToSettingsRegisterDualLock(actionId=" + this.getActionId() + "){primaryLockId=" + this.getPrimaryLockId() + ", secondaryLockId=" + this.getSecondaryLockId() + "}";
        }
    }
}
