/*
 * Inflates activity_dual_lock_operation_error and binds its error button and its included header,
 * which gets its own nested binding. bind checks each required child and stops at the first that
 * is missing.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

/** Holds the views of R.layout.activity_dual_lock_operation_error. */
public final class ActivityDualLockOperationErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final TextView dualLockOperationErrorButton;
  @NonNull
  public final HeaderDualLockActivityBinding headerActionBar;

  private ActivityDualLockOperationErrorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dualLockOperationErrorButton,
      @NonNull HeaderDualLockActivityBinding headerActionBar) {
    this.rootView = rootView;
    this.dualLockOperationErrorButton = dualLockOperationErrorButton;
    this.headerActionBar = headerActionBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDualLockOperationErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDualLockOperationErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view afterwards, so the parent still
    // supplies layout parameters while bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_dual_lock_operation_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDualLockOperationErrorBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break id names the view that was not
    // found, and the exception message gives that view's resource name.
    missingId: {
      id = R.id.dual_lock_operation_error_button;
      TextView dualLockOperationErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (dualLockOperationErrorButton == null) {
        break missingId;
      }
      id = R.id.header_action_bar;
      View headerActionBar = ViewBindings.findChildViewById(rootView, id);
      if (headerActionBar == null) {
        break missingId;
      }
      // The header view is wrapped by HeaderDualLockActivityBinding.bind rather than kept as a
      // plain View.
      return new ActivityDualLockOperationErrorBinding((LinearLayout) rootView,
          dualLockOperationErrorButton, HeaderDualLockActivityBinding.bind(headerActionBar));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
