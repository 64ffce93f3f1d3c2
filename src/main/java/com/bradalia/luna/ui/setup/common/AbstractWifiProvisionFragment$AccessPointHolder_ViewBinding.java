/*
 * Binds an AccessPointHolder's four row views and two signal drawables from the row view, and
 * clears the view references again on unbind; the constructor must run before the holder's fields
 * are read.
 */
package com.bradalia.luna.ui.setup.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AbstractWifiProvisionFragment$AccessPointHolder_ViewBinding implements Unbinder {
  public AbstractWifiProvisionFragment.AccessPointHolder target;

  @UiThread
  public AbstractWifiProvisionFragment$AccessPointHolder_ViewBinding(
      AbstractWifiProvisionFragment.AccessPointHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the row view has no view with that id or the view
    // has another type, so a changed layout fails as soon as a row is bound.
    target.wifiIcon = Utils.findRequiredViewAsType(source, R.id.network_cell_wifi, "field 'wifiIcon'", ImageView.class);
    target.securityIcon = Utils.findRequiredViewAsType(source, R.id.network_cell_security, "field 'securityIcon'", ImageView.class);
    target.ssidText = Utils.findRequiredViewAsType(source, R.id.network_cell_name, "field 'ssidText'", TextView.class);
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.network_cell_selected_icon, "field 'checkmark'", ImageView.class);

    Context context = source.getContext();
    target.highSignal = context.getDrawable(R.drawable.ic_signal_wifi_full);
    target.lowSignal = context.getDrawable(R.drawable.signal_wifi_1_bar);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractWifiProvisionFragment.AccessPointHolder target = this.target;
    // Unbinding twice throws, because the first call already released the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiIcon = null;
    target.securityIcon = null;
    target.ssidText = null;
    target.checkmark = null;
  }
}
