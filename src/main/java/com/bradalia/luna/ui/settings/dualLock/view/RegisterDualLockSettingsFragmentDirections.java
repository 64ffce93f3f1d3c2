/*
 * Builds the navigation request from the dual lock settings screen to the dual lock registration
 * screen, carrying two lock ids and three boolean options for unlocking, locking and secure
 * locking together. The factory forwards to a constructor that rejects null ids and stores all
 * five values in one map, boxing the booleans. getArguments writes the ids with putString and the
 * options with putBoolean, and getActionId names the graph action. equals, hashCode and toString
 * read values back through the getters, which unbox the stored Booleans.
 */
package com.bradalia.luna.ui.settings.dualLock.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class RegisterDualLockSettingsFragmentDirections {
    /**
     * The three booleans share one type and are positional, so their order at each call site
     * decides which option every value sets.
     */
    @NonNull
    public static ActionSettingsRegisterDualLockToRegisterDualLock actionSettingsToRegisterDualLock(@NonNull String primaryLockId, @NonNull String secondaryLockId, boolean unLockTogether, boolean lockTogether, boolean secureLockTogether) {
        return new ActionSettingsRegisterDualLockToRegisterDualLock(primaryLockId, secondaryLockId, unLockTogether, lockTogether, secureLockTogether);
    }

    @SuppressWarnings("unused")
    public static class ActionSettingsRegisterDualLockToRegisterDualLock implements NavDirections {
        /**
         * Mixes String and Boolean values in one map; each getter casts to the type stored under
         * its key.
         */
        public final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public ActionSettingsRegisterDualLockToRegisterDualLock(@NonNull String primaryLockId, @NonNull String secondaryLockId, boolean unLockTogether, boolean lockTogether, boolean secureLockTogether) {
            // The booleans are stored only after both ids pass their checks, so the constructor
            // either fills all five entries or throws.
            if (primaryLockId == null) {
                throw new IllegalArgumentException("Argument \"primaryLockId\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("primaryLockId", primaryLockId);
                if (secondaryLockId == null) {
                    throw new IllegalArgumentException("Argument \"secondaryLockId\" is marked as non-null but was passed a null value.");
                } else {
                    this.arguments.put("secondaryLockId", secondaryLockId);
                    // Autoboxing turns each primitive into a Boolean so the map can hold it.
                    this.arguments.put("unLockTogether", unLockTogether);
                    this.arguments.put("lockTogether", lockTogether);
                    this.arguments.put("secureLockTogether", secureLockTogether);
                }
            }
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // Ids go in as strings and options as booleans; the destination must read each key
            // with the matching type, because a Bundle lookup of the wrong type gives back the
            // default rather than the stored value.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("primaryLockId")) {
                __result.putString("primaryLockId", (String) this.arguments.get("primaryLockId"));
            }

            if (this.arguments.containsKey("secondaryLockId")) {
                __result.putString("secondaryLockId", (String) this.arguments.get("secondaryLockId"));
            }

            if (this.arguments.containsKey("unLockTogether")) {
                __result.putBoolean("unLockTogether", (Boolean) this.arguments.get("unLockTogether"));
            }

            if (this.arguments.containsKey("lockTogether")) {
                __result.putBoolean("lockTogether", (Boolean) this.arguments.get("lockTogether"));
            }

            if (this.arguments.containsKey("secureLockTogether")) {
                __result.putBoolean("secureLockTogether", (Boolean) this.arguments.get("secureLockTogether"));
            }

            return __result;
        }

        @Override
        public int getActionId() {
            // The NavController matches this id against the actions of the current destination.
            return R.id.action_settings_register_dual_lock_to_register_dual_lock;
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
        public boolean isUnLockTogether() {
            // Unboxing depends on the constructor having stored a Boolean here; without that entry
            // this line would throw NullPointerException.
            return (Boolean) this.arguments.get("unLockTogether");
        }

        @SuppressWarnings("unchecked")
        public boolean isLockTogether() {
            return (Boolean) this.arguments.get("lockTogether");
        }

        @SuppressWarnings("unchecked")
        public boolean isSecureLockTogether() {
            return (Boolean) this.arguments.get("secureLockTogether");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionSettingsRegisterDualLockToRegisterDualLock that = (ActionSettingsRegisterDualLockToRegisterDualLock) object;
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

                // The options are compared by value after the presence check, with no null
                // handling, because the getters return primitives.
                if (this.arguments.containsKey("unLockTogether") != that.arguments.containsKey("unLockTogether")) {
                    return false;
                } else if (this.isUnLockTogether() != that.isUnLockTogether()) {
                    return false;
                }
                if (this.arguments.containsKey("lockTogether") != that.arguments.containsKey("lockTogether")) {
                    return false;
                } else if (this.isLockTogether() != that.isLockTogether()) {
                    return false;
                }
                if (this.arguments.containsKey("secureLockTogether") != that.arguments.containsKey("secureLockTogether")) {
                    return false;
                } else if (this.isSecureLockTogether() != that.isSecureLockTogether()) {
                    return false;
                }

                return this.getActionId() == that.getActionId();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            byte result = 1;
            // Booleans add 1 for true and 0 for false. For ids "a", "b" (97, 98) and options true,
            // false, true the running value reaches 121131168, and the final 31*121131168 =
            // 3755066208 wraps to -539901088 before actionId is added.
            int result1 = 31 * result + (this.getPrimaryLockId() != null ? this.getPrimaryLockId().hashCode() : 0);
            result1 = 31 * result1 + (this.getSecondaryLockId() != null ? this.getSecondaryLockId().hashCode() : 0);
            result1 = 31 * result1 + (this.isUnLockTogether() ? 1 : 0);
            result1 = 31 * result1 + (this.isLockTogether() ? 1 : 0);
            result1 = 31 * result1 + (this.isSecureLockTogether() ? 1 : 0);
            result1 = 31 * result1 + this.getActionId();
            return result1;
        }

        @Override
        public String toString() {
            return "ActionSettingsRegisterDualLockToRegisterDualLock(actionId=" + this.getActionId() + "){primaryLockId=" + this.getPrimaryLockId() + ", secondaryLockId=" + this.getSecondaryLockId() + ", unLockTogether=" + this.isUnLockTogether() + ", lockTogether=" + this.isLockTogether() + ", secureLockTogether=" + this.isSecureLockTogether() + "}";
        }
    }
}
