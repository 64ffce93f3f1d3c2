/*
 * Binds the Wi-Fi signal strength layout to its activity: the constructor fills sixteen view
 * fields from lookups under source and routes debounced clicks on the troubleshoot view to
 * troubleshoot$app_augustRelease. The lookups take in the layout container, status icon, header
 * and description, four header and value pairs, the signal strength explanation, app bar and
 * toolbar. unbind clears all sixteen fields, detaches the single listener and throws if it is
 * called twice.
 */
package com.bradalia.luna.ui.settings.bridge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.appbar.AppBarLayout;

public final class WifiSignalStrengthActivity_ViewBinding implements Unbinder {
  public WifiSignalStrengthActivity target;

  /**
   * The activity's troubleshoot field is cleared in unbind before the listener is removed, so this
   * separate reference is what lets unbind reach the view afterwards.
   */
  public View troubleshootView;

  @UiThread
  public WifiSignalStrengthActivity_ViewBinding(WifiSignalStrengthActivity target, View source) {
    this.target = target;

    View view;
    // view is the search root for the lookups that follow; it is pointed at the troubleshoot view
    // for a moment and must be reset to source before later lookups.
    view = source;
    target.constraintLayout = Utils.findRequiredViewAsType(view, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.statusIcon = Utils.findRequiredViewAsType(view, R.id.doorbell_info_status_icon, "field 'statusIcon'", ImageView.class);
    // The troubleshoot view is fetched once without a type so that the same instance is both cast
    // into the TextView field and given the listener; castView throws IllegalStateException if it
    // is not a TextView.
    view = Utils.findRequiredView(source, R.id.doorbell_info_troubleshoot, "field 'troubleshoot' and method 'troubleshoot$app_augustRelease'");
    target.troubleshoot = Utils.castView(view, R.id.doorbell_info_troubleshoot, "field 'troubleshoot'", TextView.class);
    troubleshootView = view;
    // The debouncing listener drops a tap that arrives while an earlier one is still pending, and
    // it holds the activity through the captured constructor parameter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.troubleshoot$app_augustRelease();
      }
    });
    // Without this reset the lookups below would search only inside the troubleshoot view rather
    // than the whole layout, and they would throw because those ids are not found there.
    view = source;
    target.statusHeader = Utils.findRequiredViewAsType(view, R.id.doorbell_info_status_header, "field 'statusHeader'", TextView.class);
    target.statusDescr = Utils.findRequiredViewAsType(view, R.id.doorbell_info_status_description, "field 'statusDescr'", TextView.class);
    target.firstHeader = Utils.findRequiredViewAsType(view, R.id.doorbell_info_first_header, "field 'firstHeader'", TextView.class);
    target.firstValue = Utils.findRequiredViewAsType(view, R.id.doorbell_info_first_value, "field 'firstValue'", TextView.class);
    target.secondHeader = Utils.findRequiredViewAsType(view, R.id.doorbell_info_second_header, "field 'secondHeader'", TextView.class);
    target.secondValue = Utils.findRequiredViewAsType(view, R.id.doorbell_info_second_value, "field 'secondValue'", TextView.class);
    target.thirdHeader = Utils.findRequiredViewAsType(view, R.id.doorbell_info_third_header, "field 'thirdHeader'", TextView.class);
    target.thirdValue = Utils.findRequiredViewAsType(view, R.id.doorbell_info_third_value, "field 'thirdValue'", TextView.class);
    target.fourthHeader = Utils.findRequiredViewAsType(view, R.id.doorbell_info_fourth_header, "field 'fourthHeader'", TextView.class);
    target.fourthValue = Utils.findRequiredViewAsType(view, R.id.doorbell_info_fourth_value, "field 'fourthValue'", TextView.class);
    target.recommendedSignalStrength = Utils.findRequiredViewAsType(view, R.id.doorbell_info_rssi_explanation, "field 'recommendedSignalStrength'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(view, R.id.header_action_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WifiSignalStrengthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.statusIcon = null;
    target.troubleshoot = null;
    target.statusHeader = null;
    target.statusDescr = null;
    target.firstHeader = null;
    target.firstValue = null;
    target.secondHeader = null;
    target.secondValue = null;
    target.thirdHeader = null;
    target.thirdValue = null;
    target.fourthHeader = null;
    target.fourthValue = null;
    target.recommendedSignalStrength = null;
    target.appBarLayout = null;
    target.toolbar = null;

    // Detaching the listener releases its captured reference to the activity, which nulling
    // this.target does not.
    troubleshootView.setOnClickListener(null);
    troubleshootView = null;
  }
}
