/*
 * Binds a SmartAlertsActivity to its list screen. The refresh layout, recycler, empty view, header
 * and banner go into fields, and four views get handlers that forward to activity methods, with
 * the help view bound for both a tap and a long press. unbind throws on a second call; otherwise
 * it nulls the fields and detaches every listener set here, using the View references kept in this
 * binding's own fields.
 */
package com.bradalia.luna.ui.smartAlerts.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SmartAlertsActivity_ViewBinding implements Unbinder {
  public SmartAlertsActivity target;

  public View learnMoreView;

  public View addButtonView;

  /**
   * helpView has no activity field; it is kept here so both of its listeners can be removed.
   */
  public View helpView;

  public View backButtonView;

  @UiThread
  public SmartAlertsActivity_ViewBinding(final SmartAlertsActivity target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_alert_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.smartAlertView = Utils.findRequiredViewAsType(source, R.id.alert_recycler_view, "field 'smartAlertView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'headerTitle'", TextView.class);
    // header_action_bar_button is only stored as an ImageView, while the back click is attached to
    // header_back_button_ripple further down.
    target.actionBarLeftButton = Utils.findRequiredViewAsType(source, R.id.header_action_bar_button, "field 'actionBarLeftButton'", ImageView.class);
    target.alertBanner = Utils.findRequiredViewAsType(source, R.id.end_banner, "field 'alertBanner'", ConstraintLayout.class);
    target.bannerText = Utils.findRequiredViewAsType(source, R.id.banner_text, "field 'bannerText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.learn_more, "field 'learnMore' and method 'onLearnMoreClicked'");
    target.learnMore = Utils.castView(view, R.id.learn_more, "field 'learnMore'", TextView.class);
    learnMoreView = view;
    // Debounced: after an accepted click, further debounced clicks are ignored until a re-enable
    // step posted to the main thread runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLearnMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_smart_alerts, "field 'addButton' and method 'onAddClick'");
    target.addButton = Utils.castView(view, R.id.add_smart_alerts, "field 'addButton'", FloatingActionButton.class);
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_smart_alert, "method 'onHelpClick' and method 'onLongClick'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClick();
      }
    });
    // Not debounced. The activity's return value tells Android whether the long press was
    // consumed; if it returns false, the click listener above also runs when the finger lifts.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmartAlertsActivity target = this.target;
    // A second unbind throws, because the first call nulls this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.smartAlertView = null;
    target.emptyView = null;
    target.headerTitle = null;
    target.actionBarLeftButton = null;
    target.alertBanner = null;
    target.bannerText = null;
    // learnMore and addButton are the same objects as learnMoreView and addButtonView; the fields
    // are nulled here and the listeners are removed below.
    target.learnMore = null;
    target.addButton = null;

    learnMoreView.setOnClickListener(null);
    learnMoreView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    // Both listeners on the help view capture target, so both are removed before the reference is
    // dropped.
    helpView.setOnClickListener(null);
    helpView.setOnLongClickListener(null);
    helpView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
