/*
 * Builds the navigation request from the dual lock registration screen to the try-out screen,
 * carrying both lock ids and a try-out type as strings. The factory calls a constructor that
 * checks the three values in order and stores each in a map. getArguments copies them into a
 * Bundle, and getActionId gives the graph action the NavController follows. The try-out type
 * travels under the key "try_out_type", not its camel-case Java name, so the destination must read
 * that key. equals and hashCode use all three values plus the action id.
 */
package com.bradalia.luna.ui.settings.dualLock.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class RegisterDualLockFragmentDirections {
    /**
     * Parameters are positional and all Strings, so swapping the two ids compiles but sends each
     * lock in the other's role.
     */
    @NonNull
    public static ActionRegisterDualLockToDualLockTryOut actionToDualLockTryOut(@NonNull String primaryLockId, @NonNull String secondaryLockId, @NonNull String tryOutType) {
        return new ActionRegisterDualLockToDualLockTryOut(primaryLockId, secondaryLockId, tryOutType);
    }

    @SuppressWarnings("unused")
    public static class ActionRegisterDualLockToDualLockTryOut implements NavDirections {
        /**
         * Holds three entries; the try-out type's key is snake case while both lock id keys are
         * camel case, and getArguments uses each key exactly as stored.
         */
        public final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public ActionRegisterDualLockToDualLockTryOut(@NonNull String primaryLockId, @NonNull String secondaryLockId, @NonNull String tryOutType) {
            // Checks run in parameter order, so when several values are null the message names the
            // first; the message for the type names the key "try_out_type" rather than the Java
            // parameter.
            if (primaryLockId == null) {
                throw new IllegalArgumentException("Argument \"primaryLockId\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("primaryLockId", primaryLockId);
                if (secondaryLockId == null) {
                    throw new IllegalArgumentException("Argument \"secondaryLockId\" is marked as non-null but was passed a null value.");
                } else {
                    this.arguments.put("secondaryLockId", secondaryLockId);
                    if (tryOutType == null) {
                        throw new IllegalArgumentException("Argument \"try_out_type\" is marked as non-null but was passed a null value.");
                    } else {
                        this.arguments.put("try_out_type", tryOutType);
                    }
                }
            }
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // The three strings are copied in a fixed order, and a key absent from the map is
            // skipped rather than written as null.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("primaryLockId")) {
                __result.putString("primaryLockId", (String) this.arguments.get("primaryLockId"));
            }

            if (this.arguments.containsKey("secondaryLockId")) {
                __result.putString("secondaryLockId", (String) this.arguments.get("secondaryLockId"));
            }

            if (this.arguments.containsKey("try_out_type")) {
                __result.putString("try_out_type", (String) this.arguments.get("try_out_type"));
            }

            return __result;
        }

        @Override
        public int getActionId() {
            // The NavController looks this id up among the current destination's actions in the
            // navigation graph.
            return R.id.action_register_dual_lock_to_dual_lock_try_out;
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

        @SuppressWarnings("unchecked")
        @NonNull
        public String getTryOutType() {
            // Reads the snake-case key and returns whatever string the caller passed; no check
            // limits it to a fixed set of types.
            return (String) this.arguments.get("try_out_type");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionRegisterDualLockToDualLockTryOut that = (ActionRegisterDualLockToDualLockTryOut) object;
                // Key presence and value are checked for each argument in declaration order; the
                // first difference ends the comparison with false.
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

                if (this.arguments.containsKey("try_out_type") != that.arguments.containsKey("try_out_type")) {
                    return false;
                } else if (this.getTryOutType() != null) {
                    if (!this.getTryOutType().equals(that.getTryOutType())) {
                        return false;
                    }
                } else if (that.getTryOutType() != null) {
                    return false;
                }

                return this.getActionId() == that.getActionId();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Uses the same multiplier-31 fold over the three strings and the action id; for "a",
            // "b", "c" (97, 98, 99) the result is 31*(31*(31*(31+97)+98)+99)+actionId =
            // 3910495+actionId.
            byte result = 1;
            int result1 = 31 * result + (this.getPrimaryLockId() != null ? this.getPrimaryLockId().hashCode() : 0);
            result1 = 31 * result1 + (this.getSecondaryLockId() != null ? this.getSecondaryLockId().hashCode() : 0);
            result1 = 31 * result1 + (this.getTryOutType() != null ? this.getTryOutType().hashCode() : 0);
            result1 = 31 * result1 + this.getActionId();
            return result1;
        }

        @Override
        public String toString() {
            // Labels the type as tryOutType even though its Bundle key is "try_out_type".
            return "ActionRegisterDualLockToDualLockTryOut(actionId=" + this.getActionId() + "){primaryLockId=" + this.getPrimaryLockId() + ", secondaryLockId=" + this.getSecondaryLockId() + ", tryOutType=" + this.getTryOutType() + "}";
        }
    }
}
