/*
 * Binds the thank-you screen shown after a report: the toolbar goes into the activity, and the
 * exit and learn-more buttons are wired to onExit and onLearnMore. Their references stay here only
 * so unbind, which may run once, can remove the listeners.
 */
package com.bradalia.luna.autounlock.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AUReportThankYouActivity_ViewBinding implements Unbinder {
  public AUReportThankYouActivity target;

  public View exitButton;

  public View learnMoreBtn;

  @UiThread
  public AUReportThankYouActivity_ViewBinding(AUReportThankYouActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // A missing exitButton id throws IllegalStateException here, before any listener is attached.
    view = Utils.findRequiredView(source, R.id.exitButton, "method 'onExit'");
    exitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExit();
      }
    });
    view = Utils.findRequiredView(source, R.id.learnMoreBtn, "method 'onLearnMore'");
    learnMoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLearnMore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target null and throws.
    AUReportThankYouActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    // Both buttons' listeners capture the activity, so they are removed before the references are
    // dropped.
    exitButton.setOnClickListener(null);
    exitButton = null;
    learnMoreBtn.setOnClickListener(null);
    learnMoreBtn = null;
  }
}
