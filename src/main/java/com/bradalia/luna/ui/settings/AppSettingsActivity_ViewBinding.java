/*
 * Binds an AppSettingsActivity to its layout. It fills the title, the preload video switch and its
 * flavor text. It forwards switch state changes to onPreloadVideoChecked and debounced back taps
 * to onExitClicked. unbind nulls the three fields, detaches both listeners and throws on a second
 * call.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AppSettingsActivity_ViewBinding implements Unbinder {
  public AppSettingsActivity target;

  public View backButton;

  public View preloadVideoSwitchView;

  @UiThread
  public AppSettingsActivity_ViewBinding(final AppSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.appsettings_preload_video_switch, "field 'preloadVideoSwitch' and method 'onPreloadVideoChecked'");
    // castView throws IllegalStateException unless the view is a Switch, which also guarantees
    // that the CompoundButton casts here and in unbind succeed.
    target.preloadVideoSwitch = Utils.castView(view, R.id.appsettings_preload_video_switch, "field 'preloadVideoSwitch'", Switch.class);
    // Kept without a type only so that unbind can detach the checked change listener after
    // target.preloadVideoSwitch has been nulled.
    preloadVideoSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // This listener is not debounced. It fires on every change of checked state, including calls
      // to setChecked from code, so onPreloadVideoChecked(true) runs whenever the switch turns on
      // by any means.
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onPreloadVideoChecked(isChecked);
      }
    });
    target.preloadVideoFlavor = Utils.findRequiredViewAsType(source, R.id.appsettings_preload_video_flavor, "field 'preloadVideoFlavor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onExitClicked'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExitClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBarTitle = null;
    target.preloadVideoSwitch = null;
    target.preloadVideoFlavor = null;

    ((CompoundButton) preloadVideoSwitchView).setOnCheckedChangeListener(null);
    preloadVideoSwitchView = null;
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
