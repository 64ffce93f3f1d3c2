/*
 * Wires the views of the smart-alert event picker layout into a ChooseEventFragment and routes
 * their clicks back to it. The constructor looks up each required view under the root, stores it
 * on the fragment, keeps a second reference here for clickable views, and attaches a debouncing
 * listener that calls the matching fragment method. It also fills a list of five event views and
 * reads two colors. unbind may run only once; it clears the fragment's fields and detaches every
 * listener.
 */
package com.bradalia.luna.ui.smartAlerts.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.CustomImageTextView;

public class ChooseEventFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null and uses that null to refuse a second call.
   */
  public ChooseEventFragment target;

  /**
   * Views kept only so unbind can remove the click listeners set in the constructor; each one
   * mirrors a field written on the fragment.
   */
  public View doneButtonView;

  public View manualLockView;

  public View userLockView;

  public View doorAjarView;

  public View autoLockView;

  public View oneTouchView;

  public View linkedLockView;

  public View actionBarLeftButtonView;

  @UiThread
  public ChooseEventFragment_ViewBinding(final ChooseEventFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming this description when the id is absent
    // under source, so a layout missing any bound view fails at bind time rather than later with a
    // null.
    view = Utils.findRequiredView(source, R.id.choose_smart_alert_done, "field 'doneButton' and method 'onDoneClick'");
    // castView throws if the found view is not a Button; the same view object is then reused for
    // the listener below.
    target.doneButton = Utils.castView(view, R.id.choose_smart_alert_done, "field 'doneButton'", Button.class);
    doneButtonView = view;
    // ButterKnife's debouncing listener drops clicks on any debounced view until the main thread
    // runs a posted re-enable step, so a rapid double tap reaches onDoneClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_smart_alert_manual_lock, "field 'manualLockEvent' and method 'chooseEventClick'");
    target.manualLockEvent = Utils.castView(view, R.id.choose_smart_alert_manual_lock, "field 'manualLockEvent'", CustomImageTextView.class);
    manualLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so the one handler shared by the five event rows (manual lock,
        // door ajar, auto lock, one touch, linked lock) can tell them apart.
        target.chooseEventClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_smart_alert_user_operation, "field 'userLockEvent' and method 'userOperationClick'");
    target.userLockEvent = Utils.castView(view, R.id.choose_smart_alert_user_operation, "field 'userLockEvent'", CustomImageTextView.class);
    userLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The user-operation row alone goes to userOperationClick instead of chooseEventClick, and
        // it is also left out of bridgeEvents below.
        target.userOperationClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_smart_alert_door_ajar, "field 'doorAjarEvent' and method 'chooseEventClick'");
    target.doorAjarEvent = Utils.castView(view, R.id.choose_smart_alert_door_ajar, "field 'doorAjarEvent'", CustomImageTextView.class);
    doorAjarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseEventClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_smart_alert_auto_lock, "field 'autoLockEvent' and method 'chooseEventClick'");
    target.autoLockEvent = Utils.castView(view, R.id.choose_smart_alert_auto_lock, "field 'autoLockEvent'", CustomImageTextView.class);
    autoLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseEventClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_smart_alert_one_touch_lock, "field 'oneTouchEvent' and method 'chooseEventClick'");
    target.oneTouchEvent = Utils.castView(view, R.id.choose_smart_alert_one_touch_lock, "field 'oneTouchEvent'", CustomImageTextView.class);
    oneTouchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseEventClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_smart_alert_linked_lock, "field 'linkedLockEvent' and method 'chooseEventClick'");
    target.linkedLockEvent = Utils.castView(view, R.id.choose_smart_alert_linked_lock, "field 'linkedLockEvent'", CustomImageTextView.class);
    linkedLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseEventClick(p0);
      }
    });
    // The title is looked up and cast in one step because it gets no click listener and needs no
    // entry in this binding.
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'headerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_action_bar_button, "field 'actionBarLeftButton' and method 'backPressed'");
    target.actionBarLeftButton = Utils.castView(view, R.id.header_action_bar_button, "field 'actionBarLeftButton'", ImageView.class);
    actionBarLeftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed();
      }
    });
    // Collects the same five views bound to chooseEventClick into bridgeEvents in this order;
    // findRequiredView throws instead of returning null, so the null filter never shortens the
    // list.
    target.bridgeEvents = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.choose_smart_alert_manual_lock, "field 'bridgeEvents'"), Utils.findRequiredView(source, R.id.choose_smart_alert_door_ajar, "field 'bridgeEvents'"), Utils.findRequiredView(source, R.id.choose_smart_alert_auto_lock, "field 'bridgeEvents'"), Utils.findRequiredView(source, R.id.choose_smart_alert_one_touch_lock, "field 'bridgeEvents'"), Utils.findRequiredView(source, R.id.choose_smart_alert_linked_lock, "field 'bridgeEvents'"));
    Context context = source.getContext();
    // Resolved once at bind time through the source view's context; Context.getColor needs API
    // level 23 or later.
    target.unselectedColor = context.getColor(R.color.transparent);
    target.selectedColor = context.getColor(R.color.aug_form_field);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseEventFragment target = this.target;
    // A second unbind throws here, since the first one sets target to null on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doneButton = null;
    target.manualLockEvent = null;
    target.userLockEvent = null;
    target.doorAjarEvent = null;
    target.autoLockEvent = null;
    target.oneTouchEvent = null;
    target.linkedLockEvent = null;
    target.headerTitle = null;
    target.actionBarLeftButton = null;
    target.bridgeEvents = null;

    // Each anonymous listener captured the fragment, so it is detached here; these fields are
    // non-null because the constructor either set all of them or threw.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    manualLockView.setOnClickListener(null);
    manualLockView = null;
    userLockView.setOnClickListener(null);
    userLockView = null;
    doorAjarView.setOnClickListener(null);
    doorAjarView = null;
    autoLockView.setOnClickListener(null);
    autoLockView = null;
    oneTouchView.setOnClickListener(null);
    oneTouchView = null;
    linkedLockView.setOnClickListener(null);
    linkedLockView = null;
    actionBarLeftButtonView.setOnClickListener(null);
    actionBarLeftButtonView = null;
  }
}
