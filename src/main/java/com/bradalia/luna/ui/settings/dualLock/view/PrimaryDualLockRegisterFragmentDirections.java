/*
 * Builds the navigation request that sends one primary lock id from the primary lock registration
 * screen to the screen for choosing the lock to register. The factory wraps the constructor, which
 * refuses null and stores the id in a map. getArguments turns that map into a Bundle, and
 * getActionId names the graph action the NavController follows. Equality and hashing cover the id
 * and the action id.
 */
package com.bradalia.luna.ui.settings.dualLock.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class PrimaryDualLockRegisterFragmentDirections {
    /**
     * The id given here becomes the only argument the destination receives.
     */
    @NonNull
    public static ActionPrimaryDualLockRegisterToChooseRegisterDualLock actionToChooseRegisterDualLock(@NonNull String primaryLockId) {
        return new ActionPrimaryDualLockRegisterToChooseRegisterDualLock(primaryLockId);
    }

    @SuppressWarnings("unused")
    public static class ActionPrimaryDualLockRegisterToChooseRegisterDualLock implements NavDirections {
        /**
         * Holds the single key "primaryLockId"; the destination must declare an argument with
         * exactly this name to read it.
         */
        public final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public ActionPrimaryDualLockRegisterToChooseRegisterDualLock(@NonNull String primaryLockId) {
            // The null check runs before the put, so a rejected id leaves the map empty and the
            // object is never returned.
            if (primaryLockId == null) {
                throw new IllegalArgumentException("Argument \"primaryLockId\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("primaryLockId", primaryLockId);
            }
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // The Bundle always holds one string entry, since the constructor guarantees the key
            // is present.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("primaryLockId")) {
                __result.putString("primaryLockId", (String) this.arguments.get("primaryLockId"));
            }

            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_primary_dual_lock_register_to_choose_register_dual_lock;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getPrimaryLockId() {
            return (String) this.arguments.get("primaryLockId");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionPrimaryDualLockRegisterToChooseRegisterDualLock that = (ActionPrimaryDualLockRegisterToChooseRegisterDualLock) object;
                // A key present on one side but not the other is unequal; otherwise values match
                // only if both are null or equal strings.
                if (this.arguments.containsKey("primaryLockId") != that.arguments.containsKey("primaryLockId")) {
                    return false;
                } else if (this.getPrimaryLockId() != null) {
                    if (!this.getPrimaryLockId().equals(that.getPrimaryLockId())) {
                        return false;
                    }
                } else if (that.getPrimaryLockId() != null) {
                    return false;
                }

                return this.getActionId() == that.getActionId();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // With primaryLockId "a" (hash 97) the result is 31*(31*1+97)+actionId =
            // 3968+actionId; longer ids can overflow, and int arithmetic wraps without error.
            byte result = 1;
            int result1 = 31 * result + (this.getPrimaryLockId() != null ? this.getPrimaryLockId().hashCode() : 0);
            result1 = 31 * result1 + this.getActionId();
            return result1;
        }

        @Override
        public String toString() {
            return "ActionPrimaryDualLockRegisterToChooseRegisterDualLock(actionId=" + this.getActionId() + "){primaryLockId=" + this.getPrimaryLockId() + "}";
        }
    }
}
