/*
 * Offers two navigation actions, action_createPin_selectUser_pop and action_selectUser_pinList.
 * Each call builds a new ActionOnlyNavDirections holding only that action ID, so callers supply no
 * arguments.
 */
package com.bradalia.luna.ui.settings.entrycode;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

public class SelectPinOnlyContactFragmentDirections
{
  @NonNull
  public static NavDirections actionCreatePinSelectUserPop() {
    return new ActionOnlyNavDirections(R.id.action_createPin_selectUser_pop);
  }
  
  @NonNull
  public static NavDirections actionSelectUserPinList() {
    return new ActionOnlyNavDirections(R.id.action_selectUser_pinList);
  }
}
