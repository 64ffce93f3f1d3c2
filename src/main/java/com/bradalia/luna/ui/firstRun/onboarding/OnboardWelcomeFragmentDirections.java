/*
 * Creates the navigation requests that leave the welcome screen. The invitation action carries no
 * arguments and is returned as a plain ActionOnlyNavDirections. The setup-new-device action
 * returns its own NavDirections type, which keeps an optional hasUserAccount flag in a private
 * map; getArguments copies the flag into a fresh Bundle only when it is set.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class OnboardWelcomeFragmentDirections {
    @NonNull
    public static NavDirections actionWelcomeToInvitation() {
        return new ActionOnlyNavDirections(R.id.action__welcome_to_invitation);
    }

    @NonNull
    public static ActionWelcomeToSetupNewDevice actionWelcomeToSetupNewDevice() {
        return new ActionWelcomeToSetupNewDevice();
    }

    public static class ActionWelcomeToSetupNewDevice implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionWelcomeToSetupNewDevice() {
        }

        @NonNull
        public ActionWelcomeToSetupNewDevice setHasUserAccount(boolean hasUserAccount) {
            this.arguments.put("hasUserAccount", hasUserAccount);
            return this;
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            // An unset flag is left out of the bundle rather than written as false.
            if (this.arguments.containsKey("hasUserAccount")) {
                boolean hasUserAccount = (Boolean) this.arguments.get("hasUserAccount");
                __outBundle.putBoolean("hasUserAccount", hasUserAccount);
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action__welcome_to_setupNewDevice;
        }

        public boolean getHasUserAccount() {
            // Throws NullPointerException on unboxing if setHasUserAccount was never called, and
            // equals, hashCode and toString can all reach this getter.
            return (Boolean) this.arguments.get("hasUserAccount");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionWelcomeToSetupNewDevice.class != object.getClass()) {
                return false;
            }
            ActionWelcomeToSetupNewDevice that = (ActionWelcomeToSetupNewDevice) object;
            // Two requests are equal only if both have the flag or both lack it, and their flag
            // values and action ids then match.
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
            // Worked case: with the flag true, 31*1+1 = 32, then 32*31 + actionId = 992 +
            // actionId. With the flag false the result is 31*31 + actionId = 961 + actionId.
            int result = 1;
            result = 31 * result + (getHasUserAccount() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionWelcomeToSetupNewDevice(actionId=" + getActionId() + "){"
                    + "hasUserAccount=" + getHasUserAccount()
                    + "}";
        }
    }
}
