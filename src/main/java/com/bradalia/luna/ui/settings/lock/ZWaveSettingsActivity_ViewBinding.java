/*
 * Binds the Z-Wave settings screen by storing ten widgets into the activity's fields: a layout
 * root, a title, a logo, a TextSwitcher for the body, and three buttons with their inner labels.
 * Only the header action-bar button gets a click listener, which calls onBackPressed. Each outer
 * button and its inner TextView is looked up by its own id, so the layout must contain all six.
 * unbind nulls the ten fields, detaches the single listener and throws if called twice.
 */
package com.bradalia.luna.ui.settings.lock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ZWaveSettingsActivity_ViewBinding implements Unbinder {
  public ZWaveSettingsActivity target;

  public View actionBarButtonView;

  @UiThread
  public ZWaveSettingsActivity_ViewBinding(final ZWaveSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout_a, "field 'constraintLayout'", ConstraintLayout.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.zwave_logo, "field 'logo'", ImageView.class);
    target.bodySwitcher = Utils.findRequiredViewAsType(source, R.id.zwave_body, "field 'bodySwitcher'", TextSwitcher.class);
    // The three FrameLayout buttons receive no listener in this binding, only fields.
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.zwave_button_positive, "field 'positiveButton'", FrameLayout.class);
    target.negativeButton = Utils.findRequiredViewAsType(source, R.id.zwave_button_negative, "field 'negativeButton'", FrameLayout.class);
    target.neutralButton = Utils.findRequiredViewAsType(source, R.id.zwave_button_neutral, "field 'neutralButton'", FrameLayout.class);
    target.positiveButtonInner = Utils.findRequiredViewAsType(source, R.id.zwave_button_positive_inner, "field 'positiveButtonInner'", TextView.class);
    target.negativeButtonInner = Utils.findRequiredViewAsType(source, R.id.zwave_button_negative_inner, "field 'negativeButtonInner'", TextView.class);
    target.neutralButtonInner = Utils.findRequiredViewAsType(source, R.id.zwave_button_neutral_inner, "field 'neutralButtonInner'", TextView.class);
    // Unlike the other screens here, back is wired to header_action_bar_button rather than
    // header_back_button_ripple; actionBarButtonView is the only reference unbind has to it.
    view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'onBackPressed'");
    actionBarButtonView = view;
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
    ZWaveSettingsActivity target = this.target;
    // A null target means unbind already ran; a repeat call throws here before touching the nulled
    // actionBarButtonView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.actionbarTitle = null;
    target.logo = null;
    target.bodySwitcher = null;
    target.positiveButton = null;
    target.negativeButton = null;
    target.neutralButton = null;
    target.positiveButtonInner = null;
    target.negativeButtonInner = null;
    target.neutralButtonInner = null;

    actionBarButtonView.setOnClickListener(null);
    actionBarButtonView = null;
  }
}
