/*
 * Inflates activity_register_dual_lock and binds its LinearLayout root together with the included
 * header, which gets its own nested binding.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** View binding of activity_register_dual_lock: the header bar over the registration's nav host. */
public final class ActivityRegisterDualLockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderDualLockActivityBinding headerActionBar;

  private ActivityRegisterDualLockBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderDualLockActivityBinding headerActionBar) {
    this.rootView = rootView;
    this.headerActionBar = headerActionBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterDualLockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the root takes no layout parameters from a container until the
    // caller attaches it.
    View root = inflater.inflate(R.layout.activity_register_dual_lock, null, false);
    // Looks up the included header by id and hands it to HeaderDualLockActivityBinding.bind, which
    // needs that view to be present.
    return new ActivityRegisterDualLockBinding((LinearLayout) root,
        HeaderDualLockActivityBinding.bind(root.findViewById(R.id.header_action_bar)));
  }
}
