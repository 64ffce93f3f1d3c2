/*
 * Fills a DeviceViewHolder's four view fields from its row view by ID, and lets the holder be
 * unbound once.
 */
package com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

/**
 * Binds one picker row's background, device image and two texts from its item view.
 */
public class NewDeviceSelectionAdapter$DeviceViewHolder_ViewBinding implements Unbinder {
  private NewDeviceSelectionAdapter.DeviceViewHolder target;

  @UiThread
  public NewDeviceSelectionAdapter$DeviceViewHolder_ViewBinding(NewDeviceSelectionAdapter.DeviceViewHolder target, View source) {
    this.target = target;
    // findRequiredViewAsType throws if the ID is missing from the row or the view has another
    // type. The quoted text names the field in that error.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_background, "field 'backgroundImage'", ImageView.class);
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_image, "field 'deviceImage'", ImageView.class);
    target.actionType = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_title, "field 'actionType'", TextView.class);
    target.displayName = Utils.findRequiredViewAsType(source, R.id.onboarding_choose_device_subtitle, "field 'displayName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind only drops this binding's link to the holder, and the holder's fields keep their
    // views. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
