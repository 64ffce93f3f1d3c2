/*
 * Binds a LockFragment to its layout. The constructor resolves every required view under the root
 * and stores it in the fragment, then attaches debounced click handlers to the Wi-Fi indicator and
 * the battery icon. The binding also holds those two views itself, so unbind can remove their
 * listeners after the fragment's fields are gone. unbind clears every view field the constructor
 * set, along with both listeners, and throws if it is called a second time.
 */
package com.bradalia.luna.ui.main.house.lock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public class LockFragment_ViewBinding implements Unbinder {
  public LockFragment target;

  /**
   * Same view object as target.wifiIndicator; it is held here so the listener can still be removed
   * after the fragment field is nulled.
   */
  public View wifiIndicatorView;

  public View batteryIconView;

  @UiThread
  public LockFragment_ViewBinding(final LockFragment target, View source) {
    this.target = target;

    // A missing id, or a view of a different class, makes these lookups throw with the quoted
    // field name. The layout therefore has to contain every id listed here.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // Bound as a ViewGroup; this binding attaches no click handler to it.
    target.keypadUpdateAvailableButton = Utils.findRequiredViewAsType(source, R.id.lockman_keypad_update_available_container, "field 'keypadUpdateAvailableButton'", ViewGroup.class);
    target.firmwareProgressLayout = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_layout, "field 'firmwareProgressLayout'", ViewGroup.class);
    target.firmwareProgressBar = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_bar, "field 'firmwareProgressBar'", ProgressBar.class);
    target.firmwareProgressText = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_text, "field 'firmwareProgressText'", TextView.class);
    target.firmwareProgressHelpButton = Utils.findRequiredViewAsType(source, R.id.lockman_firmware_progress_help_button, "field 'firmwareProgressHelpButton'", ImageButton.class);
    target.lockViewText = Utils.findRequiredViewAsType(source, R.id.lockman_lock_status_textview, "field 'lockViewText'", TextView.class);
    // Looked up once as a View and then cast to ImageView, so the field and the listener share one
    // instance. A tap calls toggleVenus.
    View view = Utils.findRequiredView(source, R.id.lockman_wifi_indicator, "field 'wifiIndicator' and method 'toggleVenus'");
    target.wifiIndicator = Utils.castView(view, R.id.lockman_wifi_indicator, "field 'wifiIndicator'", ImageView.class);
    wifiIndicatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleVenus();
      }
    });
    target.lockName = Utils.findRequiredViewAsType(source, R.id.lockman_lock_name_textview, "field 'lockName'", TextView.class);
    // The view at this id must be a LottieLockView, or the typed lookup throws.
    target.lockView = Utils.findRequiredViewAsType(source, R.id.lockman_lock_button_lottie, "field 'lockView'", LottieLockView.class);
    // The battery icon follows the same fetch, cast and listen pattern, with taps routed to
    // onLowBatteryIconClicked.
    view = Utils.findRequiredView(source, R.id.old_battery_icon, "field 'batteryIcon' and method 'onLowBatteryIconClicked'");
    target.batteryIcon = Utils.castView(view, R.id.old_battery_icon, "field 'batteryIcon'", ImageView.class);
    batteryIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLowBatteryIconClicked();
      }
    });
    target.batteryIndicator = Utils.findRequiredViewAsType(source, R.id.batteryIndicator, "field 'batteryIndicator'", TextView.class);
    target.unlatchButton = Utils.findRequiredViewAsType(source, R.id.unlatch_button, "field 'unlatchButton'", FrameLayout.class);
    target.linkedLockImage = Utils.findRequiredViewAsType(source, R.id.lockman_linked_lock_image, "field 'linkedLockImage'", ImageView.class);
    target.linkedLockName = Utils.findRequiredViewAsType(source, R.id.lockman_linked_lock_name_textview, "field 'linkedLockName'", TextView.class);
    // Bound as a RippleFrameLayout; no listener is attached to it in this binding.
    target.dualLockRipple = Utils.findRequiredViewAsType(source, R.id.lockman_linked_lock_name_button, "field 'dualLockRipple'", RippleFrameLayout.class);
    target.dualLockOperationImage = Utils.findRequiredViewAsType(source, R.id.dual_lock_operation_image, "field 'dualLockOperationImage'", ImageView.class);
    target.dualLockOperationContent = Utils.findRequiredViewAsType(source, R.id.dual_lock_operation_content, "field 'dualLockOperationContent'", TextView.class);
    target.dualLockOperationHint = Utils.findRequiredViewAsType(source, R.id.dual_lock_operation_hint, "field 'dualLockOperationHint'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target before anything else is what makes a second call fail at the check
    // above.
    this.target = null;

    // Clearing all these fields leaves the fragment holding no views from this layout.
    target.coordinatorLayout = null;
    target.keypadUpdateAvailableButton = null;
    target.firmwareProgressLayout = null;
    target.firmwareProgressBar = null;
    target.firmwareProgressText = null;
    target.firmwareProgressHelpButton = null;
    target.lockViewText = null;
    target.wifiIndicator = null;
    target.lockName = null;
    target.lockView = null;
    target.batteryIcon = null;
    target.batteryIndicator = null;
    target.unlatchButton = null;
    target.linkedLockImage = null;
    target.linkedLockName = null;
    target.dualLockRipple = null;
    target.dualLockOperationImage = null;
    target.dualLockOperationContent = null;
    target.dualLockOperationHint = null;

    // The listeners capture target, so they are removed to stop taps from reaching the fragment
    // after unbind. This step relies on the constructor having set both views.
    wifiIndicatorView.setOnClickListener(null);
    wifiIndicatorView = null;
    batteryIconView.setOnClickListener(null);
    batteryIconView = null;
  }
}
