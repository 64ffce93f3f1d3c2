/*
 * Stores the message text, device list and submit button found under a ChooseFlagshipDeviceView's
 * root onto that view, with no click handling; a missing or mistyped view throws during
 * construction. unbind may be called once and nulls the three fields.
 */
package com.bradalia.luna.ui.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ChooseFlagshipDeviceView_ViewBinding implements Unbinder {
  public ChooseFlagshipDeviceView target;

  @UiThread
  public ChooseFlagshipDeviceView_ViewBinding(ChooseFlagshipDeviceView target, View source) {
    this.target = target;

    target.messageText = Utils.findRequiredViewAsType(source, R.id.choose_device_message, "field 'messageText'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.choose_device_list, "field 'recycler'", RecyclerView.class);
    // The submit button comes from the venus_button_positive id, so the inflated layout must
    // contain a Button with that id.
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.venus_button_positive, "field 'submitButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseFlagshipDeviceView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageText = null;
    target.recycler = null;
    target.submitButton = null;
  }
}
