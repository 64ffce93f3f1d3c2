/*
 * Connects an AutoUnlockWizardActivity to its layout views and its exit button. The constructor
 * looks up each required view by id, stores it in the activity's field and attaches a click
 * listener that calls onExitClicked. unbind reverses this, clearing the fields and the listener; a
 * binding can be unbound once.
 */
package com.bradalia.luna.ui.setup.lock;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.ProgressBubbleView;
import com.google.android.gms.maps.MapView;

public class AutoUnlockWizardActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the binding as already released.
   */
  public AutoUnlockWizardActivity target;

  /**
   * Kept only so unbind can detach the listener it installed.
   */
  public View headerActionBarButton;

  @UiThread
  public AutoUnlockWizardActivity_ViewBinding(AutoUnlockWizardActivity target) {
    // With only the activity given, views are looked up under its window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AutoUnlockWizardActivity_ViewBinding(final AutoUnlockWizardActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the quoted field, when the id is absent from source or the view
    // is not of the requested class.
    target.heroImage = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_hero_image, "field 'heroImage'", ImageView.class);
    target.bigButton = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_bottom_button, "field 'bigButton'", Button.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_title, "field 'titleText'", TextView.class);
    target.mainText = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_text, "field 'mainText'", TextView.class);
    target.progressBubbles = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_progress_bubbles, "field 'progressBubbles'", ProgressBubbleView.class);
    target.picker = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_picker_container, "field 'picker'", RelativeLayout.class);
    target.pickerText = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_picker_text, "field 'pickerText'", TextView.class);
    target.negativeButton = Utils.findRequiredViewAsType(source, R.id.unlock_wizard_negative_button, "field 'negativeButton'", Button.class);
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.mapLayout, "field 'mapLayout'", FrameLayout.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'onExitClicked'");
    headerActionBarButton = view;
    // The debouncing listener ignores further taps until the first has been handled, so a double
    // tap does not run onExitClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExitClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoUnlockWizardActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heroImage = null;
    target.bigButton = null;
    target.titleText = null;
    target.mainText = null;
    target.progressBubbles = null;
    target.picker = null;
    target.pickerText = null;
    target.negativeButton = null;
    target.mapLayout = null;
    target.mapView = null;

    // Removing the listener stops the button from keeping a reference back to the released
    // activity.
    headerActionBarButton.setOnClickListener(null);
    headerActionBarButton = null;
  }
}
