/*
 * Binds an AccessControlFragment to its view. Four fields receive the user icon, phone, name and
 * device list, and the name view also gets a debounced click listener that forwards to
 * onUserNameClicked. unbind nulls the fields, removes that listener and marks the binding
 * released; calling it twice throws.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AccessControlFragment_ViewBinding implements Unbinder {
  public AccessControlFragment target;

  public View userNameView;

  @UiThread
  public AccessControlFragment_ViewBinding(final AccessControlFragment target, View source) {
    this.target = target;

    View view;
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.access_control_user_icon, "field 'userIcon'", ImageView.class);
    target.userPhone = Utils.findRequiredViewAsType(source, R.id.access_control_user_phone, "field 'userPhone'", TextView.class);
    // The name view is fetched once without a type so it can serve as the click source and, once
    // castView confirms it is a TextView, as the userName field; a wrong type throws
    // IllegalStateException.
    view = Utils.findRequiredView(source, R.id.access_control_user_name, "field 'userName' and method 'onUserNameClicked'");
    target.userName = Utils.castView(view, R.id.access_control_user_name, "field 'userName'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserNameClicked();
      }
    });
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.access_control_lock_list, "field 'deviceList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIcon = null;
    target.userPhone = null;
    target.userName = null;
    target.deviceList = null;

    // Listener removal uses this object's own reference, because target.userName was already
    // nulled above.
    userNameView.setOnClickListener(null);
    userNameView = null;
  }
}
