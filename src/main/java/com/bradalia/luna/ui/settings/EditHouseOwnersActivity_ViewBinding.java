/*
 * Binds EditHouseOwnersActivity to its layout. The constructor stores the coordinator layout and
 * the owners RecyclerView in the activity's fields and sends debounced clicks on the back ripple
 * to onBackClicked. unbind undoes this once and throws if called again.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class EditHouseOwnersActivity_ViewBinding implements Unbinder {
  public EditHouseOwnersActivity target;

  public View backButtonRippleView;

  @UiThread
  public EditHouseOwnersActivity_ViewBinding(final EditHouseOwnersActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.recycleView = Utils.findRequiredViewAsType(source, R.id.edit_owners_recycler, "field 'recycleView'", RecyclerView.class);
    // Bound for its click only. The view is kept so that unbind can remove the listener, which
    // holds the activity.
    view = Utils.findRequiredView(source, R.id.edit_owners_back_button_ripple, "method 'onBackClicked'");
    backButtonRippleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditHouseOwnersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.recycleView = null;

    // Detaching comes before dropping the reference; once the field is null, the listener could no
    // longer be reached to remove it.
    backButtonRippleView.setOnClickListener(null);
    backButtonRippleView = null;
  }
}
