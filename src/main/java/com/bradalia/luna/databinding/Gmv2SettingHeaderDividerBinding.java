/*
 * Wraps the divider view under a settings header. findViewById also matches the view it is called
 * on, so when the given root itself carries the id headerDivider, headerDivider is the root. This
 * happens when Gmv2SettingRecyclerLayoutBinding binds the divider it found.
 */
package com.bradalia.luna.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of gmv2_setting_header_divider: the line under a settings header. */
public final class Gmv2SettingHeaderDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View headerDivider;

  private Gmv2SettingHeaderDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.headerDivider = rootView.findViewById(R.id.headerDivider);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static Gmv2SettingHeaderDividerBinding bind(@NonNull View rootView) {
    return new Gmv2SettingHeaderDividerBinding(rootView);
  }
}
