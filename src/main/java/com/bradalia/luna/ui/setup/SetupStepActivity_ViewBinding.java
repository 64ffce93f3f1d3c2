/*
 * Binds a SetupStepActivity's title, body text, skip ripple layout and continue label to views in
 * a layout, and sends clicks on the skip and continue roots to skipProcess and continueProcess.
 * The constructor looks up every view as required, so ButterKnife's Utils throws at bind time if
 * an id is missing or has the wrong type, rather than leaving a null field. unbind reverses this
 * by nulling the activity fields and detaching both listeners, and it can run once per binding.
 */
package com.bradalia.luna.ui.setup;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.balysv.materialripple.MaterialRippleLayout;

public class SetupStepActivity_ViewBinding implements Unbinder {
  public SetupStepActivity target;

  /**
   * Holds the skip root so unbind can still detach its listener after the target reference has
   * been cleared.
   */
  public View skipView;

  public View continueView;

  @UiThread
  public SetupStepActivity_ViewBinding(SetupStepActivity target) {
    // Passing the window's decor view lets ids anywhere in the activity's window resolve.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupStepActivity_ViewBinding(final SetupStepActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.setup_title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.setup_text, "field 'text'", TextView.class);
    View view;
    // A single lookup serves both the skip field and its click handler, which is why the error
    // description names both.
    view = Utils.findRequiredView(source, R.id.setup_button_skip_root, "field 'skip' and method 'skipProcess'");
    target.skip = Utils.castView(view, R.id.setup_button_skip_root, "field 'skip'", MaterialRippleLayout.class);
    skipView = view;
    // ButterKnife's debouncing listener drops further clicks until the main loop has run, so a
    // quick double tap calls skipProcess only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.skipProcess();
      }
    });
    target.continueText = Utils.findRequiredViewAsType(source, R.id.setup_button_continue, "field 'continueText'", TextView.class);
    // Only a click handler is attached to the continue root; its label is bound on its own as
    // continueText.
    view = Utils.findRequiredView(source, R.id.setup_button_continue_root, "method 'continueProcess'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.continueProcess();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupStepActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.text = null;
    target.skip = null;
    target.continueText = null;

    skipView.setOnClickListener(null);
    skipView = null;
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
