/*
 * Attaches a CreatePinUserActivity's toolbar and coordinator layout by id and releases them in
 * unbind. Nothing else is wired, so binding is just these two required lookups.
 */
package com.bradalia.luna.ui.settings.entrycode;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class CreatePinUserActivity_ViewBinding implements Unbinder {
  public CreatePinUserActivity target;

  @UiThread
  public CreatePinUserActivity_ViewBinding(CreatePinUserActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
    // A missing or mistyped view fails here, at bind time, instead of later when the activity uses
    // the field.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreatePinUserActivity target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.coordinatorLayout = null;
  }
}
