/*
 * Binds KeypadFirmwareUpdateActivity's firmware update screen to its layout. The constructor
 * stores the footer, message, progress, title and image views in the activity's fields and sends
 * debounced clicks on the header back ripple to onHeaderBack. unbind nulls those fields and
 * detaches the one listener, and it may run only once.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class KeypadFirmwareUpdateActivity_ViewBinding implements Unbinder {
  public KeypadFirmwareUpdateActivity target;

  public View headerBackButtonRippleView;

  @UiThread
  public KeypadFirmwareUpdateActivity_ViewBinding(final KeypadFirmwareUpdateActivity target,
      View source) {
    this.target = target;

    View view;
    // Every lookup here is required and typed, so a missing view or one of another class throws
    // while the binding is constructed.
    target.footer = Utils.findRequiredViewAsType(source, R.id.kpdfirmware_footer, "field 'footer'", RelativeLayout.class);
    target.footerRightButton = Utils.findRequiredViewAsType(source, R.id.footer_right_button, "field 'footerRightButton'", TextView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.kpdfirmware_message_text, "field 'messageText'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.keypad_firmware_progress_layout, "field 'progressContainer'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.keypad_firmware_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.keypad_firmware_progress_text, "field 'progressText'", TextView.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.heroImage = Utils.findRequiredViewAsType(source, R.id.kpdfirmware_image, "field 'heroImage'", ImageView.class);
    // The back ripple gets no field on the activity. It is kept here only so that unbind can
    // remove its click listener.
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onHeaderBack'");
    headerBackButtonRippleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHeaderBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    KeypadFirmwareUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footer = null;
    target.footerRightButton = null;
    target.messageText = null;
    target.progressContainer = null;
    target.progressBar = null;
    target.progressText = null;
    target.actionbarTitle = null;
    target.heroImage = null;

    // The listener captured the activity, so it is removed before the kept view is dropped.
    headerBackButtonRippleView.setOnClickListener(null);
    headerBackButtonRippleView = null;
  }
}
