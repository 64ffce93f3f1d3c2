/*
 * Inflates fragment_lock_access_level and exposes its LinearLayout root; no child views are bound,
 * and there is no separate bind method.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of fragment_lock_access_level: a user's access level, with its header, list and save button. */
public final class FragmentLockAccessLevelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentLockAccessLevelBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLockAccessLevelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters during inflation but the view is added only when
    // attachToParent is true; a null parent with attachToParent true would throw in addView.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_lock_access_level, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentLockAccessLevelBinding(root);
  }
}
