/*
 * Builds the navigation request that takes a primary and a secondary lock id from the
 * lock-choosing screen to the secondary lock registration screen. The static factory creates the
 * nested NavDirections class, whose constructor rejects null ids and stores both in a map. The
 * NavController reads getActionId to pick the graph action and getArguments to get the Bundle
 * handed to the destination. equals and hashCode compare the two ids plus the action id, so two
 * requests built from the same ids are interchangeable.
 */
package com.bradalia.luna.ui.settings.dualLock.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class ChooseDualLockFragmentDirections {
    /**
     * Returns a new object on every call; a null id is not checked here and surfaces as
     * IllegalArgumentException from the constructor.
     */
    @NonNull
    public static ActionChooseRegisterDualLockToSecondaryDualLockRegister actionToSecondaryDualLockRegister(@NonNull String primaryLockId, @NonNull String secondaryLockId) {
        return new ActionChooseRegisterDualLockToSecondaryDualLockRegister(primaryLockId, secondaryLockId);
    }

    @SuppressWarnings("unused")
    public static class ActionChooseRegisterDualLockToSecondaryDualLockRegister implements NavDirections {
        /**
         * Each key is copied unchanged into the Bundle, so it must match the argument name the
         * destination declares.
         */
        public final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public ActionChooseRegisterDualLockToSecondaryDualLockRegister(@NonNull String primaryLockId, @NonNull String secondaryLockId) {
            // primaryLockId is stored before secondaryLockId is checked, but a throw from either
            // check ends construction, so no caller ever receives a half-filled object.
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
            // Only keys present in the map are copied; because the constructor always stores both,
            // the Bundle always carries two string entries.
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
            // The NavController resolves this id against the actions of the current destination in
            // the navigation graph.
            return R.id.action_choose_register_dual_lock_to_secondary_dual_lock_register;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getPrimaryLockId() {
            // The cast is unchecked at compile time; it succeeds because only Strings are ever
            // stored under this key.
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
                ActionChooseRegisterDualLockToSecondaryDualLockRegister that = (ActionChooseRegisterDualLockToSecondaryDualLockRegister) object;
                // Each argument is checked in two steps, key presence first and then a null-safe
                // value comparison; any mismatch returns false before the action id is compared.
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
            // Folds each field into a running int with multiplier 31, wrapping on overflow; with
            // primaryLockId "a" (hash 97) and secondaryLockId "b" (98) the result is
            // 31*(31*(31+97)+98)+actionId = 126046+actionId.
            byte result = 1;
            int result1 = 31 * result + (this.getPrimaryLockId() != null ? this.getPrimaryLockId().hashCode() : 0);
            result1 = 31 * result1 + (this.getSecondaryLockId() != null ? this.getSecondaryLockId().hashCode() : 0);
            result1 = 31 * result1 + this.getActionId();
            return result1;
        }

        @Override
        public String toString() {
            return "ActionChooseRegisterDualLockToSecondaryDualLockRegister(actionId=" + this.getActionId() + "){primaryLockId=" + this.getPrimaryLockId() + ", secondaryLockId=" + this.getSecondaryLockId() + "}";
        }
    }
}
