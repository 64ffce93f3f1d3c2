/*
 * Binds the three signal readout text views of SignalStrengthDialog from its inflated view. Clicks
 * on the back ripple go to onBackClicked through a listener that ignores rapid repeat clicks.
 * unbind releases the text views, detaches that listener and clears backButtonView; a second call
 * throws IllegalStateException.
 */
package com.bradalia.luna.ui.main.bridge;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class VenusSettingsActivity$SignalStrengthDialog_ViewBinding implements Unbinder {
  public VenusSettingsActivity.SignalStrengthDialog target;

  /**
   * Kept only so unbind can detach the listener; the dialog has no field of its own for this view.
   */
  public View backButtonView;

  @UiThread
  public VenusSettingsActivity$SignalStrengthDialog_ViewBinding(
      final VenusSettingsActivity.SignalStrengthDialog target, View source) {
    this.target = target;

    View view;
    target.bleRSSI = Utils.findRequiredViewAsType(source, R.id.signal_str_ble_rssi_field, "field 'bleRSSI'", TextView.class);
    target.wifiRSSI = Utils.findRequiredViewAsType(source, R.id.signal_str_wifi_rssi_field, "field 'wifiRSSI'", TextView.class);
    target.wifiSNR = Utils.findRequiredViewAsType(source, R.id.signal_str_wifi_snr_field, "field 'wifiSNR'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wifi_settings_back_button_ripple, "method 'onBackClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VenusSettingsActivity.SignalStrengthDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bleRSSI = null;
    target.wifiRSSI = null;
    target.wifiSNR = null;

    // Removing the listener drops its reference to the dialog, so the view no longer holds on to
    // the released target.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
