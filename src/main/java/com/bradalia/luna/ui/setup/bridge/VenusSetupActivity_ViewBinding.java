/*
 * Binds a VenusSetupActivity to its content view. Eleven views are stored in activity fields, and
 * three clickable views get debounced listeners that call activity methods. The positive button
 * calls noCompatibleLockFound, the skip button calls skipVenusSetup and the header back ripple
 * calls onBackPressed. Lookups run in the constructor on the UI thread, and each throws an
 * exception naming the field or method if its id is missing from source. unbind reverses this by
 * nulling the activity's fields and detaching the listeners through the three views held here.
 */
package com.bradalia.luna.ui.setup.bridge;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.ChooseFlagshipDeviceView;
import com.bradalia.luna.ui.widgets.ProgressBubbleView;

public class VenusSetupActivity_ViewBinding implements Unbinder {
  public VenusSetupActivity target;

  public View positiveButtonView;

  public View skipButtonView;

  /**
   * Held only for unbind, and it is the back ripple's one reference here because the activity has
   * no field for it.
   */
  public View backButtonView;

  @UiThread
  public VenusSetupActivity_ViewBinding(final VenusSetupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also casts, throwing if the view at that id is not a
    // ConstraintLayout.
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'constraintLayout'", ConstraintLayout.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.heroImageSwitcher = Utils.findRequiredViewAsType(source, R.id.venus_setup_hero, "field 'heroImageSwitcher'", ViewSwitcher.class);
    target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.venus_setup_progress_bubble, "field 'progressIndicator'", ProgressBubbleView.class);
    target.mainContentSwitcher = Utils.findRequiredViewAsType(source, R.id.venus_setup_content, "field 'mainContentSwitcher'", TextSwitcher.class);
    // One lookup serves both a field and a click handler, so the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.venus_setup_button_positive, "field 'positiveButton' and method 'noCompatibleLockFound'");
    target.positiveButton = Utils.castView(view, R.id.venus_setup_button_positive, "field 'positiveButton'", TextView.class);
    positiveButtonView = view;
    // Debounced, so rapid repeat taps do not call noCompatibleLockFound more than once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noCompatibleLockFound();
      }
    });
    view = Utils.findRequiredView(source, R.id.venus_setup_button_skip, "field 'skipButton' and method 'skipVenusSetup'");
    target.skipButton = Utils.castView(view, R.id.venus_setup_button_skip, "field 'skipButton'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipVenusSetup();
      }
    });
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.venus_setup_frame, "field 'contentFrame'", FrameLayout.class);
    target.chooseFlagshipDeviceView = Utils.findRequiredViewAsType(source, R.id.venus_setup_choose_lock, "field 'chooseFlagshipDeviceView'", ChooseFlagshipDeviceView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.venus_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.venus_setup_progress_text, "field 'progressText'", TextView.class);
    // Bound by method only; no activity field is set, so unbind has nothing to null on the
    // activity for this view.
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VenusSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw instead of repeating the cleanup.
    this.target = null;

    target.constraintLayout = null;
    target.actionbarTitle = null;
    target.heroImageSwitcher = null;
    target.progressIndicator = null;
    target.mainContentSwitcher = null;
    target.positiveButton = null;
    target.skipButton = null;
    target.contentFrame = null;
    target.chooseFlagshipDeviceView = null;
    target.progressContainer = null;
    target.progressText = null;

    // Listeners are cleared through the views saved here, since the activity's copies are already
    // null and the back ripple never had one.
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
