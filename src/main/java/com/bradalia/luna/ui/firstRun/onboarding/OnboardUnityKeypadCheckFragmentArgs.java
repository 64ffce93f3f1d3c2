/*
 * Holds the hasUserAccount navigation argument for the keypad check screen. fromBundle reads it
 * from a received Bundle, toBundle writes it back, and Builder creates instances from scratch or
 * from an existing one. All three keep the value in a private map, so an absent key is different
 * from false. getHasUserAccount, and the equals, hashCode and toString methods that call it, need
 * the key to be present.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class OnboardUnityKeypadCheckFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private OnboardUnityKeypadCheckFragmentArgs() {
    }

    /**
     * Copies the builder's map, so later builder setters do not change an instance that was
     * already built.
     */
    private OnboardUnityKeypadCheckFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static OnboardUnityKeypadCheckFragmentArgs fromBundle(@NonNull Bundle bundle) {
        OnboardUnityKeypadCheckFragmentArgs __result = new OnboardUnityKeypadCheckFragmentArgs();
        // Setting the class loader before any read lets the Bundle unparcel values whose classes
        // live in the app.
        bundle.setClassLoader(OnboardUnityKeypadCheckFragmentArgs.class.getClassLoader());
        // A missing key leaves the map empty instead of defaulting to false; for example,
        // fromBundle(new Bundle()).getHasUserAccount() throws NullPointerException.
        if (bundle.containsKey("hasUserAccount")) {
            boolean hasUserAccount = bundle.getBoolean("hasUserAccount");
            __result.arguments.put("hasUserAccount", hasUserAccount);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public boolean getHasUserAccount() {
        // Casting the Object from the raw map to boolean unboxes it, which throws when the key is
        // missing.
        return (boolean) arguments.get("hasUserAccount");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("hasUserAccount")) {
            boolean hasUserAccount = (boolean) arguments.get("hasUserAccount");
            __result.putBoolean("hasUserAccount", hasUserAccount);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || OnboardUnityKeypadCheckFragmentArgs.class != object.getClass()) {
            return false;
        }
        OnboardUnityKeypadCheckFragmentArgs that = (OnboardUnityKeypadCheckFragmentArgs) object;
        // Presence is compared first, so two instances differ when only one of them has the flag.
        if (arguments.containsKey("hasUserAccount") != that.arguments.containsKey("hasUserAccount")) {
            return false;
        }
        if (getHasUserAccount() != that.getHasUserAccount()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getHasUserAccount() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OnboardUnityKeypadCheckFragmentArgs{"
                + "hasUserAccount=" + getHasUserAccount()
                + "}";
    }

    public static class Builder {
        private final HashMap arguments = new HashMap();

        /**
         * Starts from a copy of the original's map, so editing the builder leaves the original
         * unchanged.
         */
        public Builder(OnboardUnityKeypadCheckFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public Builder() {
        }

        @NonNull
        public OnboardUnityKeypadCheckFragmentArgs build() {
            OnboardUnityKeypadCheckFragmentArgs result = new OnboardUnityKeypadCheckFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setHasUserAccount(boolean hasUserAccount) {
            this.arguments.put("hasUserAccount", hasUserAccount);
            return this;
        }

        @SuppressWarnings("unchecked")
        public boolean getHasUserAccount() {
            return (boolean) arguments.get("hasUserAccount");
        }
    }
}
