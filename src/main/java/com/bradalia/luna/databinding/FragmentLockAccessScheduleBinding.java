/*
 * Inflates or wraps fragment_lock_access_schedule and exposes its LinearLayout root; inflate
 * passes the new view to bind, and no child views are bound.
 */
package com.bradalia.luna.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of fragment_lock_access_schedule: a user's schedule, with its header, list and save button. */
public final class FragmentLockAccessScheduleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentLockAccessScheduleBinding(@NonNull View rootView) {
    // The cast happens here, so passing a root that is not a LinearLayout throws a
    // ClassCastException when the binding is built.
    this.rootView = (LinearLayout) rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLockAccessScheduleBinding bind(@NonNull View rootView) {
    return new FragmentLockAccessScheduleBinding(rootView);
  }

  @NonNull
  public static FragmentLockAccessScheduleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the view is added to the parent only when attachToParent is
    // true, so that parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_lock_access_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
