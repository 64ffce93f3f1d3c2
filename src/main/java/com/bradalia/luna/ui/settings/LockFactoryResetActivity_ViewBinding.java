/*
 * Butter Knife binding that finds the activity's coordinator layout and toolbar in a root view and
 * wires the reset button to resetLock. unbind clears those fields and the button's listener, and
 * it may run only once.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class LockFactoryResetActivity_ViewBinding implements Unbinder {
  public LockFactoryResetActivity target;

  public View factoryResetButton;

  @UiThread
  public LockFactoryResetActivity_ViewBinding(LockFactoryResetActivity target) {
    // The one-argument form searches the window's decor view, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockFactoryResetActivity_ViewBinding(final LockFactoryResetActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.factory_reset_header_toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.factory_reset_button, "method 'resetLock'");
    factoryResetButton = view;
    // The debouncing listener drops further clicks until a re-enable posted to the main thread has
    // run, so a double tap starts resetLock once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.resetLock();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LockFactoryResetActivity target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.toolbar = null;

    factoryResetButton.setOnClickListener(null);
    factoryResetButton = null;
  }
}
