/*
 * Binds InvitePersonToLockActivity's action bar back button, title and right button, plus its
 * coordinator layout, into the activity's fields without attaching any listener. unbind therefore
 * only has to null those four fields, once.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class InvitePersonToLockActivity_ViewBinding implements Unbinder {
  public InvitePersonToLockActivity target;

  @UiThread
  public InvitePersonToLockActivity_ViewBinding(InvitePersonToLockActivity target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.invite_person_action_bar_button, "field 'backButton'", ImageButton.class);
    target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.invite_person_action_bar_title, "field 'actionBarTitle'", TextView.class);
    target.actionBarButton = Utils.findRequiredViewAsType(source, R.id.invite_person_action_bar_right_button, "field 'actionBarButton'", ImageButton.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitePersonToLockActivity target = this.target;
    // A second unbind throws IllegalStateException instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.actionBarTitle = null;
    target.actionBarButton = null;
    target.coordinatorLayout = null;
  }
}
