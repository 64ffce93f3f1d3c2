/*
 * Binds EulaActivity's layout: it stores the constraintLayout field and routes debounced clicks on
 * the left-arrow toolbar view to backButtonPressed. unbind clears both once and throws if called
 * again.
 */
package com.bradalia.luna.ui.main.eula;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class EulaActivity_ViewBinding implements Unbinder {
  public EulaActivity target;

  public View backButtonView;

  @UiThread
  public EulaActivity_ViewBinding(EulaActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EulaActivity_ViewBinding(final EulaActivity target, View source) {
    this.target = target;

    View view;
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.header_action_bar_dark_centered_text, "field 'constraintLayout'", ConstraintLayout.class);
    // Bound only for its click; the activity stores no field for this view, so backButtonView is
    // the only reference unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.left_arrow_toolbar, "method 'backButtonPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backButtonPressed(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EulaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
