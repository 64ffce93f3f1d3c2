/*
 * Binds the Mars setup activity's header, switchers, frame, buttons and progress views from one
 * root view, and sends taps on the header back button to the activity's onBackPressed. Two fields
 * are looked up as plain View with no type check, and the rest are cast to their declared widget
 * classes. unbind clears every field and the back listener, and it throws if the binding was
 * already cleared.
 */
package com.bradalia.luna.ui.setup.doorbell;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public class MarsSetupActivity_ViewBinding implements Unbinder {
  public MarsSetupActivity target;

  /**
   * The back button is bound by its handler only and has no field on the activity, so unbind uses
   * this reference to detach its listener.
   */
  public View viewBackButton;

  @UiThread
  public MarsSetupActivity_ViewBinding(final MarsSetupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView returns a plain View, so no cast is checked for these two fields.
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.toolbar = Utils.findRequiredView(source, R.id.mars_setup_header, "field 'toolbar'");
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
    target.heroSwitcher = Utils.findRequiredViewAsType(source, R.id.mars_setup_hero, "field 'heroSwitcher'", ImageSwitcher.class);
    target.textSwitcher = Utils.findRequiredViewAsType(source, R.id.mars_setup_content, "field 'textSwitcher'", TextSwitcher.class);
    target.fragmentFrame = Utils.findRequiredViewAsType(source, R.id.mars_setup_frame, "field 'fragmentFrame'", FrameLayout.class);
    // Both buttons are typed as RippleFrameLayout here, so the layout must use that class or the
    // cast fails at bind time.
    target.positiveButton = Utils.findRequiredViewAsType(source, R.id.mars_setup_positive, "field 'positiveButton'", RippleFrameLayout.class);
    target.lightNeutralButton = Utils.findRequiredViewAsType(source, R.id.mars_setup_neutral_light, "field 'lightNeutralButton'", RippleFrameLayout.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.mars_setup_progress_text, "field 'progressText'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.mars_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // A header back tap calls the same method that the system back key calls on an activity.
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MarsSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.toolbar = null;
    target.actionbarTitle = null;
    target.heroSwitcher = null;
    target.textSwitcher = null;
    target.fragmentFrame = null;
    target.positiveButton = null;
    target.lightNeutralButton = null;
    target.progressText = null;
    target.progressContainer = null;

    // Detaching the listener releases the activity reference that the anonymous listener captured.
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
