/*
 * Connects a Mars2FloodlightModal to its layout: an open and a close control, four brightness
 * choices and their container. Each clickable view is looked up, type-checked, stored on the modal
 * and kept here so unbind can detach its debouncing listener. The four brightness views share one
 * handler that receives the tapped TextView, and the constructor also builds two view lists and
 * reads two colors and an animation duration from resources. unbind works once and releases every
 * field it set.
 */
package com.bradalia.luna.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class Mars2FloodlightModal_ViewBinding implements Unbinder {
  public Mars2FloodlightModal target;

  /**
   * Only the six clickable views are kept here; container and the two lists have no listener to
   * remove.
   */
  public View openButtonView;

  public View closeButtonView;

  public View offButtonView;

  public View lowButtonView;

  public View mediumButtonView;

  public View highButtonView;

  @UiThread
  public Mars2FloodlightModal_ViewBinding(final Mars2FloodlightModal target, View source) {
    this.target = target;

    View view;
    // The description string is what findRequiredView puts in its exception when the id is
    // missing, naming both the field and the click method bound to this view.
    view = Utils.findRequiredView(source, R.id.mars2_brightness_open_button, "field 'openButton' and method 'onOpenClicked'");
    target.openButton = Utils.castView(view, R.id.mars2_brightness_open_button, "field 'openButton'", FrameLayout.class);
    openButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.mars2_brightness_close_button, "field 'closeButton' and method 'dismiss'");
    target.closeButton = Utils.castView(view, R.id.mars2_brightness_close_button, "field 'closeButton'", FrameLayout.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.mars2_brightness_button_off, "field 'offButton' and method 'onBrightnessSettingClick'");
    target.offButton = Utils.castView(view, R.id.mars2_brightness_button_off, "field 'offButton'", TextView.class);
    offButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to TextView for onBrightnessSettingClick and throws,
        // naming the method and parameter position, if it is not one; here it succeeds because
        // castView already checked this same view.
        target.onBrightnessSettingClick(Utils.castParam(p0, "doClick", 0, "onBrightnessSettingClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.mars2_brightness_button_low, "field 'lowButton' and method 'onBrightnessSettingClick'");
    target.lowButton = Utils.castView(view, R.id.mars2_brightness_button_low, "field 'lowButton'", TextView.class);
    lowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Same handler as the off button; the modal tells the four levels apart by the TextView it
        // receives.
        target.onBrightnessSettingClick(Utils.castParam(p0, "doClick", 0, "onBrightnessSettingClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.mars2_brightness_button_medium, "field 'mediumButton' and method 'onBrightnessSettingClick'");
    target.mediumButton = Utils.castView(view, R.id.mars2_brightness_button_medium, "field 'mediumButton'", TextView.class);
    mediumButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrightnessSettingClick(Utils.castParam(p0, "doClick", 0, "onBrightnessSettingClick", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.mars2_brightness_button_high, "field 'highButton' and method 'onBrightnessSettingClick'");
    target.highButton = Utils.castView(view, R.id.mars2_brightness_button_high, "field 'highButton'", TextView.class);
    highButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrightnessSettingClick(Utils.castParam(p0, "doClick", 0, "onBrightnessSettingClick", 0, TextView.class));
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.mars2_brightness_open_container, "field 'container'", ConstraintLayout.class);
    // buttonViewList holds the four brightness views in off, low, medium, high order, so an index
    // into it follows that order.
    target.buttonViewList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.mars2_brightness_button_off, "field 'buttonViewList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.mars2_brightness_button_low, "field 'buttonViewList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.mars2_brightness_button_medium, "field 'buttonViewList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.mars2_brightness_button_high, "field 'buttonViewList'", TextView.class));
    // containerViews adds the close button and the title to the four brightness views; the title
    // is bound only here, with no field or listener of its own.
    target.containerViews = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.mars2_brightness_close_button, "field 'containerViews'"), Utils.findRequiredView(source, R.id.mars2_brightness_title, "field 'containerViews'"), Utils.findRequiredView(source, R.id.mars2_brightness_button_off, "field 'containerViews'"), Utils.findRequiredView(source, R.id.mars2_brightness_button_low, "field 'containerViews'"), Utils.findRequiredView(source, R.id.mars2_brightness_button_medium, "field 'containerViews'"), Utils.findRequiredView(source, R.id.mars2_brightness_button_high, "field 'containerViews'"));
    Context context = source.getContext();
    Resources res = context.getResources();
    // Both colors are resolved from the source view's context at bind time; the unselected one
    // comes from the platform palette and the selected one from app resources.
    target.unselectedColor = context.getColor(android.R.color.white);
    target.selectedColor = context.getColor(R.color.aug_dark_yellow);
    // The platform's short animation duration in milliseconds, read as an integer resource.
    target.animTime = res.getInteger(android.R.integer.config_shortAnimTime);
  }

  @Override
  @CallSuper
  public void unbind() {
    Mars2FloodlightModal target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second call throw on the line above.
    this.target = null;

    target.openButton = null;
    target.closeButton = null;
    target.offButton = null;
    target.lowButton = null;
    target.mediumButton = null;
    target.highButton = null;
    target.container = null;
    target.buttonViewList = null;
    target.containerViews = null;

    // Each listener captured the modal, so it is removed before the field is dropped.
    openButtonView.setOnClickListener(null);
    openButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    offButtonView.setOnClickListener(null);
    offButtonView = null;
    lowButtonView.setOnClickListener(null);
    lowButtonView = null;
    mediumButtonView.setOnClickListener(null);
    mediumButtonView = null;
    highButtonView.setOnClickListener(null);
    highButtonView = null;
  }
}
