/*
 * Binds an AccessManagementActivity to its layout. It fills the coordinator layout, the title and
 * two image buttons, and sends debounced clicks on the action bar button to onBackClicked. unbind
 * nulls those four fields, detaches that one listener and throws if run a second time.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AccessManagementActivity_ViewBinding implements Unbinder {
  public AccessManagementActivity target;

  public View backButton;

  @UiThread
  public AccessManagementActivity_ViewBinding(final AccessManagementActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.manage_access_action_bar_title, "field 'actionBarTitle'", TextView.class);
    // Unlike the back control below, actionBarButton and deleteUserButton are bound only as fields
    // and get no listener here.
    target.actionBarButton = Utils.findRequiredViewAsType(source, R.id.manage_access_action_bar_right_button, "field 'actionBarButton'", ImageButton.class);
    target.deleteUserButton = Utils.findRequiredViewAsType(source, R.id.manage_access_delete_user_button, "field 'deleteUserButton'", ImageButton.class);
    // The back control uses a different id from actionBarButton above. Only this control is wired
    // to onBackClicked, and its view is kept in backButton so that unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.manage_access_action_bar_button, "method 'onBackClicked'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessManagementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.actionBarTitle = null;
    target.actionBarButton = null;
    target.deleteUserButton = null;

    backButton.setOnClickListener(null);
    backButton = null;
  }
}
