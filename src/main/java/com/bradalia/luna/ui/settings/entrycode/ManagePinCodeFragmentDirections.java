/*
 * Wraps the navigation action action_createPin_pop_pinList in an ActionOnlyNavDirections, which
 * carries the action ID and no arguments, ready to hand to a navigation controller.
 */
package com.bradalia.luna.ui.settings.entrycode;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

public class ManagePinCodeFragmentDirections
{
  @NonNull
  public static NavDirections actionCreatePinPopPinList() {
    return new ActionOnlyNavDirections(R.id.action_createPin_pop_pinList);
  }
}
