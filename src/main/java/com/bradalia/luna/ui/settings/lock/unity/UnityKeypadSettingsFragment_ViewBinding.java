/*
 * Connects a UnityKeypadSettingsFragment to the views in its layout. The constructor looks up
 * three required views by id, stores two of them and the coordinator into the fragment's fields,
 * and attaches listeners that pass switch toggles and debounced clicks to the fragment's handlers.
 * unbind undoes this by clearing those fields and detaching every listener. It may run only once
 * per binding: a second call throws IllegalStateException.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;

public class UnityKeypadSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the binding as already cleared.
   */
  public UnityKeypadSettingsFragment target;

  public View oneTouchLockSwitchView;

  public View operatingModeView;

  public View keypadSecurityButtonView;

  @UiThread
  public UnityKeypadSettingsFragment_ViewBinding(final UnityKeypadSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    // The quoted description names the field (and, on later lookups, the handler) in the error
    // raised when the id is not in the layout.
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinator'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.unity_keypad_one_touch_switch, "field 'oneTouchLockSwitch' and method 'onOneTouchLockSwitchClicked'");
    target.oneTouchLockSwitch = Utils.castView(view, R.id.unity_keypad_one_touch_switch, "field 'oneTouchLockSwitch'", Switch.class);
    // Kept here as well as in the fragment because unbind clears the fragment's field before it
    // detaches this listener.
    oneTouchLockSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the new checked state is passed on; the button itself is dropped.
        target.onOneTouchLockSwitchClicked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.unity_operating_mode, "field 'operatingModeButton' and method 'onSubFragmentClicked'");
    target.operatingModeButton = Utils.castView(view, R.id.unity_operating_mode, "field 'operatingModeButton'", RippleTitleValueView.class);
    operatingModeView = view;
    // Both this view and the security button call the same handler, which gets the clicked view so
    // it can tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubFragmentClicked(clicked);
      }
    });
    // No fragment field is set for this view; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.unity_keypad_security_button, "method 'onSubFragmentClicked'");
    keypadSecurityButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubFragmentClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UnityKeypadSettingsFragment target = this.target;
    // Reading target into a local and clearing it first makes any repeated unbind fail here
    // instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinator = null;
    target.oneTouchLockSwitch = null;
    target.operatingModeButton = null;

    ((CompoundButton) oneTouchLockSwitchView).setOnCheckedChangeListener(null);
    oneTouchLockSwitchView = null;
    operatingModeView.setOnClickListener(null);
    operatingModeView = null;
    keypadSecurityButtonView.setOnClickListener(null);
    keypadSecurityButtonView = null;
  }
}
