/*
 * Inflates activity_ihs_access_request_list and binds its FrameLayout root together with the
 * ComposeView that hosts the list's content.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.bradalia.luna.R;

/** Holds the views of activity_ihs_access_request_list: the frame and the Compose view of the list. */
public final class ActivityIhsAccessRequestListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView accessListComposeView;

  private ActivityIhsAccessRequestListBinding(@NonNull FrameLayout rootView, @NonNull ComposeView accessListComposeView) {
    this.rootView = rootView;
    this.accessListComposeView = accessListComposeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIhsAccessRequestListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add the root to a window or
    // container itself.
    return bind(inflater.inflate(R.layout.activity_ihs_access_request_list, null, false));
  }

  @NonNull
  public static ActivityIhsAccessRequestListBinding bind(@NonNull View rootView) {
    // The child is looked up without a null check, so a layout that lacks access_list_compose_view
    // produces a binding whose view field is null.
    return new ActivityIhsAccessRequestListBinding((FrameLayout) rootView,
        (ComposeView) rootView.findViewById(R.id.access_list_compose_view));
  }
}
