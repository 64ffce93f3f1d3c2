/*
 * Holds typed references to the views of the choose-device layout, so fragments can use them
 * without looking each one up. The inflate overloads build the view tree and pass it to bind. bind
 * finds each required child by ID in a fixed order and fails on the first one it cannot find.
 * getRoot returns the CoordinatorLayout that bind received as the root.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

public final class FragmentOnboardChooseDeviceBinding implements ViewBinding {
  /**
   * Kept apart from the child fields so that getRoot can return the root typed as a
   * CoordinatorLayout instead of a plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView devicePickerErrorIcon;

  @NonNull
  public final TextView devicePickerErrorText;

  @NonNull
  public final ProgressBar devicePickerProgressbar;

  @NonNull
  public final RecyclerView devicePickerRecyclerView;

  @NonNull
  public final Button devicePickerTryAgain;

  @NonNull
  public final FrameLayout frameLayout;

  private FragmentOnboardChooseDeviceBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView devicePickerErrorIcon, @NonNull TextView devicePickerErrorText,
      @NonNull ProgressBar devicePickerProgressbar, @NonNull RecyclerView devicePickerRecyclerView,
      @NonNull Button devicePickerTryAgain, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.devicePickerErrorIcon = devicePickerErrorIcon;
    this.devicePickerErrorText = devicePickerErrorText;
    this.devicePickerProgressbar = devicePickerProgressbar;
    this.devicePickerRecyclerView = devicePickerRecyclerView;
    this.devicePickerTryAgain = devicePickerTryAgain;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardChooseDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardChooseDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here so that root is the inflated layout itself rather than the parent, while
    // the parent can still supply layout params; when attaching is requested, addView does it
    // afterwards.
    View root = inflater.inflate(R.layout.fragment_onboard_choose_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardChooseDeviceBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so that after a break the error message names the
    // exact view that was not found.
    int id;
    // Each lookup breaks out of this labelled block when it gets a null result. Reaching the
    // return means every child was found, and leaving the block early always leads to the
    // exception below.
    missingId: {
      id = R.id.device_picker_error_icon;
      ImageView devicePickerErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (devicePickerErrorIcon == null) {
        break missingId;
      }

      id = R.id.device_picker_error_text;
      TextView devicePickerErrorText = ViewBindings.findChildViewById(rootView, id);
      if (devicePickerErrorText == null) {
        break missingId;
      }

      id = R.id.device_picker_progressbar;
      ProgressBar devicePickerProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (devicePickerProgressbar == null) {
        break missingId;
      }

      id = R.id.device_picker_recycler_view;
      RecyclerView devicePickerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (devicePickerRecyclerView == null) {
        break missingId;
      }

      id = R.id.device_picker_try_again;
      Button devicePickerTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (devicePickerTryAgain == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The cast expects the view passed to bind to be the layout's CoordinatorLayout root; any
      // other view type throws ClassCastException here.
      return new FragmentOnboardChooseDeviceBinding((CoordinatorLayout) rootView,
          devicePickerErrorIcon, devicePickerErrorText, devicePickerProgressbar,
          devicePickerRecyclerView, devicePickerTryAgain, frameLayout);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so a missing error
    // icon gives a message ending in id/device_picker_error_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
