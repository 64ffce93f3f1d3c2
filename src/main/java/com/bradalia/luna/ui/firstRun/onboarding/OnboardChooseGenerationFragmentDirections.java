/*
 * Builds the navigation action from the choose-generation screen to the keypad check screen,
 * carrying an optional hasUserAccount flag. Callers take an action from the static factory,
 * optionally set the flag, and pass it to a navigation controller, which reads getActionId and
 * getArguments. Arguments live in a raw map so that an unset flag differs from false: getArguments
 * omits it and equals treats it as a separate state.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

import java.util.HashMap;

public class OnboardChooseGenerationFragmentDirections {
  @NonNull
  public static ActionChooseGenerationToKeypadCheck actionChooseGenerationToKeypadCheck() {
    return new ActionChooseGenerationToKeypadCheck();
  }

  public static class ActionChooseGenerationToKeypadCheck implements NavDirections {
    /**
     * Raw map keyed by argument name; the key is present only after its setter has run.
     */
    public final HashMap arguments = new HashMap();

    public ActionChooseGenerationToKeypadCheck() {
    }

    @NonNull
    public ActionChooseGenerationToKeypadCheck setHasUserAccount(boolean hasUserAccount) {
      // The boolean is boxed into the map, and a later call replaces the earlier value.
      arguments.put("hasUserAccount", hasUserAccount);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // With the flag unset the bundle stays empty, so the key is simply absent at the
      // destination.
      if (arguments.containsKey("hasUserAccount")) {
        boolean hasUserAccount = (boolean) arguments.get("hasUserAccount");
        __result.putBoolean("hasUserAccount", hasUserAccount);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action__chooseGeneration_to_keypadCheck;
    }

    @SuppressWarnings("unchecked")
    public boolean getHasUserAccount() {
      // Unboxing a missing entry throws NullPointerException, so call this only after
      // setHasUserAccount.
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
      ActionChooseGenerationToKeypadCheck that = (ActionChooseGenerationToKeypadCheck) object;
      if (arguments.containsKey("hasUserAccount") != that.arguments.containsKey("hasUserAccount")) {
        return false;
      }
      // Values are compared only when both sides hold the flag; the check above has already made
      // presence match.
      if (arguments.containsKey("hasUserAccount") && getHasUserAccount() != that.getHasUserAccount()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Unset and false both add 0, which keeps hashCode consistent with equals, since equal
      // actions agree on presence and value.
      result = 31 * result + (arguments.containsKey("hasUserAccount") && getHasUserAccount() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionChooseGenerationToKeypadCheck(actionId=" + getActionId() + "){"
          + "hasUserAccount=" + getHasUserAccount()
          + "}";
    }
  }
}
