/*
 * Binds the fragment_dual_lock_register_manager layout: a ConstraintLayout root holding a product
 * image, a RippleFrameLayout with a button text, and a text view. inflate creates the view tree
 * and passes its root to bind. bind looks up all four children and throws on the first one absent,
 * so a returned instance has no null fields. Unlike the root-aliasing bindings, no field here
 * refers to the root itself; the root is reached only through getRoot.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public final class FragmentDualLockRegisterManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView dualLockProductImage;

  @NonNull
  public final RippleFrameLayout registerDualLockPositive;

  @NonNull
  public final TextView registerDualLockPositiveButton;

  @NonNull
  public final TextView registerDualLockText;

  private FragmentDualLockRegisterManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView dualLockProductImage,
      @NonNull RippleFrameLayout registerDualLockPositive,
      @NonNull TextView registerDualLockPositiveButton,
      @NonNull TextView registerDualLockText) {
    this.rootView = rootView;
    this.dualLockProductImage = dualLockProductImage;
    this.registerDualLockPositive = registerDualLockPositive;
    this.registerDualLockPositiveButton = registerDualLockPositiveButton;
    this.registerDualLockText = registerDualLockText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDualLockRegisterManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDualLockRegisterManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return this layout's root rather than the parent, which bind needs.
    // The parent is used only to compute layout params.
    View root = inflater.inflate(R.layout.fragment_dual_lock_register_manager, parent, false);
    // parent has to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDualLockRegisterManagerBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out and reports that view's id.
    int id;
    // id keeps the last id searched for. A break skips the constructor call and falls through to
    // the throw with that id.
    missingId: {
      id = R.id.dualLockProductImage;
      AppCompatImageView dualLockProductImage = ViewBindings.findChildViewById(rootView, id);
      if (dualLockProductImage == null) {
        break missingId;
      }

      // The container is checked before the button text inside it. If both are absent, the
      // container's id is the one reported.
      id = R.id.registerDualLockPositive;
      RippleFrameLayout registerDualLockPositive = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockPositive == null) {
        break missingId;
      }

      id = R.id.registerDualLockPositiveButton;
      TextView registerDualLockPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockPositiveButton == null) {
        break missingId;
      }

      id = R.id.registerDualLockText;
      TextView registerDualLockText = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. It runs only after all four lookups succeed, so
      // a missing child is reported before a wrong root type would throw ClassCastException.
      return new FragmentDualLockRegisterManagerBinding((ConstraintLayout) rootView,
          dualLockProductImage, registerDualLockPositive, registerDualLockPositiveButton,
          registerDualLockText);
    }
    // getResourceName turns the numeric id into its resource name. For example, an absent
    // registerDualLockText yields a message naming that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
