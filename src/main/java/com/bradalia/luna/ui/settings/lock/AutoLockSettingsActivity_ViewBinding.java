/*
 * Looks up each widget of the auto-lock settings screen inside a root view and stores it into the
 * activity's fields. It also wires the enable switch, the "when" row, the save button and the
 * header back button to activity methods. The constructor does all of this at once on the UI
 * thread. unbind later reverses it by nulling the activity's fields and detaching each listener.
 * The four View fields exist so unbind can still reach the views that carry listeners, including
 * the back button, which has no activity field of its own.
 */
package com.bradalia.luna.ui.settings.lock;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AutoLockSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; a null value means the bindings were
   * already released.
   */
  public AutoLockSettingsActivity target;

  /**
   * Kept as a plain View rather than the typed Switch so unbind can detach the checked-change
   * listener after the activity's own field has been nulled.
   */
  public View enabledSwitchView;

  public View whenContainerView;

  public View saveButtonView;

  public View backButtonView;

  /**
   * Must run on the main thread. Any missing id makes Utils throw IllegalStateException naming the
   * quoted field or method, so a layout lacking one of these views fails here instead of later
   * with a NullPointerException.
   */
  @UiThread
  public AutoLockSettingsActivity_ViewBinding(final AutoLockSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.autolockMainMessage = Utils.findRequiredViewAsType(source, R.id.auto_lock_settings_messaging, "field 'autolockMainMessage'", TextView.class);
    target.autoCloseOpenWarning = Utils.findRequiredViewAsType(source, R.id.auto_close_open_settings_warning, "field 'autoCloseOpenWarning'", TextView.class);
    // Looked up untyped first so the same instance serves as both the typed activity field and the
    // listener holder; castView then throws if the view at this id is not a Switch.
    view = Utils.findRequiredView(source, R.id.auto_lock_settings_switch, "field 'enabledSwitch' and method 'onEnabledChecked'");
    target.enabledSwitch = Utils.castView(view, R.id.auto_lock_settings_switch, "field 'enabledSwitch'", Switch.class);
    enabledSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onEnabledChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.auto_lock_settings_when_container, "field 'whenContainer' and method 'onTypeContainerClick'");
    target.whenContainer = view;
    whenContainerView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself on
    // the main thread, so a quick double tap calls onTypeContainerClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTypeContainerClick();
      }
    });
    target.whenContainerTitle = Utils.findRequiredViewAsType(source, R.id.auto_lock_when_title, "field 'whenContainerTitle'", TextView.class);
    target.typeValue = Utils.findRequiredViewAsType(source, R.id.auto_lock_when_value, "field 'typeValue'", TextView.class);
    target.timingTitle = Utils.findRequiredViewAsType(source, R.id.auto_lock_settings_timing_title, "field 'timingTitle'", TextView.class);
    target.timingSlider = Utils.findRequiredViewAsType(source, R.id.auto_lock_settings_timing_slider, "field 'timingSlider'", SeekBar.class);
    target.timingValue = Utils.findRequiredViewAsType(source, R.id.auto_lock_settings_timer_value, "field 'timingValue'", TextView.class);
    target.autoLockSettingsTimingHint = Utils.findRequiredViewAsType(source, R.id.auto_lock_settings_timing_hint, "field 'autoLockSettingsTimingHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.auto_lock_settings_save, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = Utils.castView(view, R.id.auto_lock_settings_save, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClick();
      }
    });
    target.enabledGroup = Utils.findRequiredViewAsType(source, R.id.auto_lock_group_enabled, "field 'enabledGroup'", Group.class);
    // Bound only for its click: no activity field is set, so backButtonView is the sole reference
    // unbind can use to clear this listener.
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoLockSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.actionbarTitle = null;
    target.autolockMainMessage = null;
    target.autoCloseOpenWarning = null;
    target.enabledSwitch = null;
    target.whenContainer = null;
    target.whenContainerTitle = null;
    target.typeValue = null;
    target.timingTitle = null;
    target.timingSlider = null;
    target.timingValue = null;
    target.autoLockSettingsTimingHint = null;
    target.saveButton = null;
    target.enabledGroup = null;

    ((CompoundButton) enabledSwitchView).setOnCheckedChangeListener(null);
    enabledSwitchView = null;
    whenContainerView.setOnClickListener(null);
    whenContainerView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
