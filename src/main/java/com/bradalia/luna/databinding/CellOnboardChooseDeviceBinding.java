/*
 * Wraps the inflated cell_onboard_choose_device layout and exposes its guideline, two image views
 * and two text views as typed fields. A caller either uses inflate, which builds the view tree and
 * passes its root to bind, or calls bind directly on a tree inflated elsewhere. bind finds every
 * child before it constructs the object. A returned instance therefore holds five non-null
 * children plus its ConstraintLayout root, and a layout that lacks any of them throws instead.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;

public final class CellOnboardChooseDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline chooseDeviceGuideline;

  @NonNull
  public final ImageView onboardingChooseDeviceBackground;

  @NonNull
  public final ImageView onboardingChooseDeviceImage;

  @NonNull
  public final TextView onboardingChooseDeviceSubtitle;

  @NonNull
  public final TextView onboardingChooseDeviceTitle;

  private CellOnboardChooseDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline chooseDeviceGuideline, @NonNull ImageView onboardingChooseDeviceBackground,
      @NonNull ImageView onboardingChooseDeviceImage,
      @NonNull TextView onboardingChooseDeviceSubtitle,
      @NonNull TextView onboardingChooseDeviceTitle) {
    this.rootView = rootView;
    this.chooseDeviceGuideline = chooseDeviceGuideline;
    this.onboardingChooseDeviceBackground = onboardingChooseDeviceBackground;
    this.onboardingChooseDeviceImage = onboardingChooseDeviceImage;
    this.onboardingChooseDeviceSubtitle = onboardingChooseDeviceSubtitle;
    this.onboardingChooseDeviceTitle = onboardingChooseDeviceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellOnboardChooseDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellOnboardChooseDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params from it. False stops the
    // inflater from attaching, because attaching there would make it return the parent rather than
    // the layout's own root that bind expects.
    View root = inflater.inflate(R.layout.cell_onboard_choose_device, parent, false);
    // If attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellOnboardChooseDeviceBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out and reports that view's id.
    int id;
    // Each step stores its id before searching, so after a break, id names exactly the child that
    // was absent. If several children are absent, the one checked first in this order is reported.
    missingId: {
      id = R.id.chooseDeviceGuideline;
      Guideline chooseDeviceGuideline = ViewBindings.findChildViewById(rootView, id);
      if (chooseDeviceGuideline == null) {
        break missingId;
      }

      id = R.id.onboarding_choose_device_background;
      ImageView onboardingChooseDeviceBackground = ViewBindings.findChildViewById(rootView, id);
      if (onboardingChooseDeviceBackground == null) {
        break missingId;
      }

      id = R.id.onboarding_choose_device_image;
      ImageView onboardingChooseDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (onboardingChooseDeviceImage == null) {
        break missingId;
      }

      id = R.id.onboarding_choose_device_subtitle;
      TextView onboardingChooseDeviceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingChooseDeviceSubtitle == null) {
        break missingId;
      }

      id = R.id.onboarding_choose_device_title;
      TextView onboardingChooseDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (onboardingChooseDeviceTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, not the missing-view exception.
      return new CellOnboardChooseDeviceBinding((ConstraintLayout) rootView, chooseDeviceGuideline,
          onboardingChooseDeviceBackground, onboardingChooseDeviceImage,
          onboardingChooseDeviceSubtitle, onboardingChooseDeviceTitle);
    }
    // Example: the guideline is found but the background image is not, so id still holds
    // R.id.onboarding_choose_device_background. getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
