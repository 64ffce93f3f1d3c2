/*
 * Looks up the bridge settings screen's views by ID and stores them on the activity. It wires four
 * click targets to activity methods, with one indexed listener per view, and unbind undoes both.
 * The array order and the switch cases must stay in step, because the index alone picks the
 * method.
 */
package com.bradalia.luna.ui.main.bridge;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bradalia.luna.R;

/**
 * Binds the bridge settings screen's fields and its four click targets (back, troubleshooting,
 * disconnect, signal strength) from the activity's content view.
 */
public class VenusSettingsActivity_ViewBinding implements Unbinder {
  public VenusSettingsActivity target;

  public View[] clickViews;

  @UiThread
  public VenusSettingsActivity_ViewBinding(VenusSettingsActivity target) {
    // With only the activity given, the views are searched in its window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VenusSettingsActivity_ViewBinding(final VenusSettingsActivity target, View source) {
    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.wifi_settings_status_text, "field 'statusText'", TextView.class);
    target.firmwareVersion = Utils.findRequiredViewAsType(source, R.id.wifi_settings_firmware_version_field, "field 'firmwareVersion'", TextView.class);
    target.serialNumber = Utils.findRequiredViewAsType(source, R.id.wifi_settings_serial_number_field, "field 'serialNumber'", TextView.class);
    target.offlineNotificationsSwitch = Utils.findRequiredViewAsType(source, R.id.wifi_settings_offline_notifications_switch, "field 'offlineNotificationsSwitch'", Switch.class);
    // The disconnect button is both a field and a click target, so its description names both, and
    // the same view is reused in clickViews.
    target.disconnectLockButton = Utils.findRequiredViewAsType(source, R.id.wifi_settings_disconnect_button, "field 'disconnectLockButton' and method 'onDisconnect'", MaterialRippleLayout.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.wifi_settings_spinner, "field 'spinner'", ProgressBar.class);
    // Index order is 0 back, 1 troubleshooting, 2 disconnect and 3 signal strength, which the
    // switch below maps to methods.
    clickViews = new View[] {
        Utils.findRequiredView(source, R.id.wifi_settings_back_button_ripple, "method 'backButtonPressed'"),
        Utils.findRequiredView(source, R.id.wifi_settings_troubleshooting_ripple, "method 'launchHelp'"),
        target.disconnectLockButton,
        Utils.findRequiredView(source, R.id.wifi_settings_signal_strength_ripple, "method 'onSignalStrengthClick'"),
    };
    for (int i = 0; i < clickViews.length; i++) {
      // A final copy of the loop index for the listener to capture, since i itself keeps changing.
      final int which = i;
      // ButterKnife's DebouncingOnClickListener ignores a click that arrives before clicks are
      // re-enabled on the main thread, so a double tap runs the method once.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          switch (which) {
            case 0: target.backButtonPressed(); break;
            case 1: target.launchHelp(); break;
            case 2: target.onDisconnect(); break;
            default: target.onSignalStrengthClick(); break;
          }
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    VenusSettingsActivity target = this.target;
    // The local copy and this check make a second unbind fail here, before the loop reaches the
    // null clickViews.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.statusText = null;
    target.firmwareVersion = null;
    target.serialNumber = null;
    target.offlineNotificationsSwitch = null;
    target.disconnectLockButton = null;
    target.spinner = null;

    // Removing the listeners drops their references to the activity, which each one captured.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}
