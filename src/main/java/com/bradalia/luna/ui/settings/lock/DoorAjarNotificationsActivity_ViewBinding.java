/*
 * Binds the door-ajar notification screen by storing five widgets into the activity's fields. It
 * wires the header back button to onBackPressed and a smart-alerts view to openSmartAlert. The
 * seek bar and value label only get fields here; this binding attaches no change listener to the
 * seek bar. unbind nulls the fields, detaches both click listeners and throws if called twice.
 */
package com.bradalia.luna.ui.settings.lock;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DoorAjarNotificationsActivity_ViewBinding implements Unbinder {
  public DoorAjarNotificationsActivity target;

  public View backButtonView;

  public View openSmartAlertsView;

  @UiThread
  public DoorAjarNotificationsActivity_ViewBinding(final DoorAjarNotificationsActivity target,
      View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.actionBarLeftButton = Utils.findRequiredViewAsType(source, R.id.header_action_bar_button, "field 'actionBarLeftButton'", ImageView.class);
    // Bound by type; a view with this id that is not a SeekBar makes the lookup throw with the
    // quoted field name.
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.door_ajar_seekbar, "field 'seekbar'", SeekBar.class);
    target.settingValue = Utils.findRequiredViewAsType(source, R.id.door_ajar_value, "field 'settingValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackPressed();
      }
    });
    // No activity field is set for this view; openSmartAlertsView is kept only so unbind can clear
    // its listener.
    view = Utils.findRequiredView(source, R.id.open_smart_alerts, "method 'openSmartAlert'");
    openSmartAlertsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openSmartAlert();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DoorAjarNotificationsActivity target = this.target;
    // A null target means unbind already ran; without this check a second pass would hit a
    // NullPointerException on the nulled backButtonView below instead of this clear message.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.actionbarTitle = null;
    target.actionBarLeftButton = null;
    target.seekbar = null;
    target.settingValue = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    openSmartAlertsView.setOnClickListener(null);
    openSmartAlertsView = null;
  }
}
