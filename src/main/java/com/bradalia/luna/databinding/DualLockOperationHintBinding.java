/*
 * Binds the dual_lock_operation_hint layout: a ConstraintLayout root holding one text view and one
 * image view. inflate creates the tree and hands the root to bind. bind looks up the two children
 * and fails on the first one absent. The root is kept both as rootView and as
 * dualLockOperationHint, so that field and getRoot return the same object.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

public final class DualLockOperationHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dualLockOperationContent;

  /**
   * The same object as rootView; bind takes it from the root by casting rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout dualLockOperationHint;

  @NonNull
  public final ImageView dualLockOperationImage;

  private DualLockOperationHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dualLockOperationContent,
      @NonNull ConstraintLayout dualLockOperationHint,
      @NonNull ImageView dualLockOperationImage) {
    this.rootView = rootView;
    this.dualLockOperationContent = dualLockOperationContent;
    this.dualLockOperationHint = dualLockOperationHint;
    this.dualLockOperationImage = dualLockOperationImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualLockOperationHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DualLockOperationHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attaching is done separately so that bind gets the
    // layout's root.
    View root = inflater.inflate(R.layout.dual_lock_operation_hint, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualLockOperationHintBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out and reports that view's id.
    int id;
    missingId: {
      id = R.id.dualLockOperationContent;
      TextView dualLockOperationContent = ViewBindings.findChildViewById(rootView, id);
      if (dualLockOperationContent == null) {
        break missingId;
      }

      // The root cannot be missing, so placing this between the lookups changes no reported id. A
      // root that is not a ConstraintLayout throws ClassCastException here, after the content text
      // is found and before the image is checked.
      ConstraintLayout dualLockOperationHint = (ConstraintLayout) rootView;

      id = R.id.dualLockOperationImage;
      ImageView dualLockOperationImage = ViewBindings.findChildViewById(rootView, id);
      if (dualLockOperationImage == null) {
        break missingId;
      }

      return new DualLockOperationHintBinding((ConstraintLayout) rootView,
          dualLockOperationContent, dualLockOperationHint, dualLockOperationImage);
    }
    // If the image is absent, id holds R.id.dualLockOperationImage at this point, and the message
    // names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
