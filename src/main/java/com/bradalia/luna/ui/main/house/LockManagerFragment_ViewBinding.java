/*
 * Wires a LockManagerFragment's view fields to views found under a layout root, and routes clicks
 * on the wifi indicator to toggleVenus and clicks on the battery icon to onLowBatteryIconClicked.
 * The constructor does every lookup once. unbind later nulls the same fields and detaches both
 * listeners, so it must run after construction and only once. wifiIndicatorView and
 * batteryIconView keep the clickable views so unbind can still reach them after the fragment's
 * fields are cleared.
 */
package com.bradalia.luna.ui.main.house;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.balysv.materialripple.MaterialRippleLayout;

public class LockManagerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards marks the bindings as cleared.
   */
  public LockManagerFragment target;

  public View wifiIndicatorView;

  public View batteryIconView;

  @UiThread
  public LockManagerFragment_ViewBinding(final LockManagerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent under source or the view has the wrong type,
    // and the quoted text names the field in the message.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.lockViewText = Utils.findRequiredViewAsType(source, R.id.lockman_lock_status_textview, "field 'lockViewText'", TextSwitcher.class);
    // The view is fetched untyped and then cast, so one instance serves as both the typed field
    // and the click target.
    view = Utils.findRequiredView(source, R.id.lockman_wifi_indicator, "field 'wifiIndicator' and method 'toggleVenus'");
    target.wifiIndicator = Utils.castView(view, R.id.lockman_wifi_indicator, "field 'wifiIndicator'", ImageView.class);
    wifiIndicatorView = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap
    // calls toggleVenus once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleVenus();
      }
    });
    target.chooseLockButton = Utils.findRequiredViewAsType(source, R.id.lockman_choose_lock_button_container, "field 'chooseLockButton'", MaterialRippleLayout.class);
    target.lockName = Utils.findRequiredViewAsType(source, R.id.lockman_lock_name_textview, "field 'lockName'", TextView.class);
    target.lockView = Utils.findRequiredViewAsType(source, R.id.lockman_lock_button_lottie, "field 'lockView'", LottieLockView.class);
    target.lockNameButton = Utils.findRequiredViewAsType(source, R.id.lockman_lock_name_button, "field 'lockNameButton'", MaterialRippleLayout.class);
    target.firmwareProgressLayout = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_layout, "field 'firmwareProgressLayout'", ViewGroup.class);
    target.firmwareProgressBar = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_bar, "field 'firmwareProgressBar'", ProgressBar.class);
    target.firmwareProgressText = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_text, "field 'firmwareProgressText'", TextView.class);
    target.firmwareProgressHelpButton = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_help_button, "field 'firmwareProgressHelpButton'", ImageButton.class);
    target.keypadUpdateAvailableButton = Utils.findRequiredViewAsType(source, R.id.lockman_keypad_update_available_container, "field 'keypadUpdateAvailableButton'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.lockman_battery, "field 'batteryIcon' and method 'onLowBatteryIconClicked'");
    target.batteryIcon = Utils.castView(view, R.id.lockman_battery, "field 'batteryIcon'", ImageView.class);
    batteryIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLowBatteryIconClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LockManagerFragment target = this.target;
    // A second unbind fails here instead of touching a fragment that no longer owns these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so a repeat call hits the guard above.
    this.target = null;

    target.coordinatorLayout = null;
    target.lockViewText = null;
    target.wifiIndicator = null;
    target.chooseLockButton = null;
    target.lockName = null;
    target.lockView = null;
    target.lockNameButton = null;
    target.firmwareProgressLayout = null;
    target.firmwareProgressBar = null;
    target.firmwareProgressText = null;
    target.firmwareProgressHelpButton = null;
    target.keypadUpdateAvailableButton = null;
    target.batteryIcon = null;

    // The anonymous listeners capture the fragment, so removing them stops the views from keeping
    // it reachable.
    wifiIndicatorView.setOnClickListener(null);
    wifiIndicatorView = null;
    batteryIconView.setOnClickListener(null);
    batteryIconView = null;
  }
}
