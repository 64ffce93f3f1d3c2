/*
 * Builds the navigation action from the advanced doorbell settings screen to stream quality; since
 * it carries no arguments, an ActionOnlyNavDirections holding just the action id suffices.
 */
package com.bradalia.luna.ui.settings.doorbell;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

public class AdvancedDoorbellSettingsFragmentDirections {
  @NonNull
  public static NavDirections actionAdvancedToStreamQuality() {
    return new ActionOnlyNavDirections(R.id.action__advanced_to_streamQuality);
  }
}
