/*
 * Inflates activity_alarm_user_credentials_management with no parent and exposes its FrameLayout
 * root; no child views are bound.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of activity_alarm_user_credentials_management: the credentials flow's nav host. */
public final class ActivityAlarmUserCredentialsManagementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityAlarmUserCredentialsManagementBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmUserCredentialsManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // The inflated root is cast directly, so the layout's top element must be a FrameLayout or
    // this throws a ClassCastException.
    return new ActivityAlarmUserCredentialsManagementBinding(
        (FrameLayout) inflater.inflate(R.layout.activity_alarm_user_credentials_management, null, false));
  }
}
