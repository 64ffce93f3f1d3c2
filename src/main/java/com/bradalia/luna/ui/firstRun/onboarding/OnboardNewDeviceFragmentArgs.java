/*
 * Holds the arguments of the new-device screen, just the hasUserAccount flag, in a raw map keyed
 * by argument name. fromBundle reads a bundle into a new instance and toBundle writes one back,
 * each copying the flag only when present, so an absent flag stays absent in both directions. The
 * Builder starts empty or from another instance's arguments, and build copies its map into a new
 * instance.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class OnboardNewDeviceFragmentArgs implements NavArgs {
  public final HashMap arguments = new HashMap();

  public OnboardNewDeviceFragmentArgs() {
  }

  /**
   * putAll copies the entries, so later changes to the builder's map do not reach this instance.
   */
  public OnboardNewDeviceFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static OnboardNewDeviceFragmentArgs fromBundle(@NonNull Bundle bundle) {
    OnboardNewDeviceFragmentArgs __result = new OnboardNewDeviceFragmentArgs();
    // The class loader is set before any value is read, so unparcelling uses this class's loader.
    bundle.setClassLoader(OnboardNewDeviceFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("hasUserAccount")) {
      boolean hasUserAccount;
      hasUserAccount = bundle.getBoolean("hasUserAccount");
      __result.arguments.put("hasUserAccount", hasUserAccount);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getHasUserAccount() {
    // Throws on unboxing when the flag was never set, which is the case after fromBundle reads a
    // bundle without the key.
    return (boolean) arguments.get("hasUserAccount");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    OnboardNewDeviceFragmentArgs that = (OnboardNewDeviceFragmentArgs) object;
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

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // A missing flag is left out rather than written as false.
    if (arguments.containsKey("hasUserAccount")) {
      boolean hasUserAccount = (boolean) arguments.get("hasUserAccount");
      __result.putBoolean("hasUserAccount", hasUserAccount);
    }
    return __result;
  }

  @Override
  public String toString() {
    return "OnboardNewDeviceFragmentArgs{"
        + "hasUserAccount=" + getHasUserAccount()
        + "}";
  }

  /**
   * Builder(original) starts from a copy of another instance's arguments, so its setters leave
   * that instance unchanged.
   */
  public static class Builder {
    public final HashMap arguments = new HashMap();

    public Builder(OnboardNewDeviceFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder() {
    }

    @NonNull
    public OnboardNewDeviceFragmentArgs build() {
      OnboardNewDeviceFragmentArgs result = new OnboardNewDeviceFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setHasUserAccount(boolean hasUserAccount) {
      // A repeated call overwrites the previous value.
      this.arguments.put("hasUserAccount", hasUserAccount);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean getHasUserAccount() {
      return (boolean) arguments.get("hasUserAccount");
    }
  }
}
