/*
 * Binds the views of the fragment_dual_lock_try_out layout to typed final fields, including a
 * nested binding for one included section. The inflate methods inflate the layout and pass its
 * root to bind; bind can also be called on a root inflated elsewhere. bind looks up each required
 * child in a fixed order and wraps the view with id try_out_operation_hint in a
 * DualLockOperationHintBinding. It builds the object only when all lookups succeed. A missing
 * child ends the sequence with a NullPointerException that names its resource id.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

/**
 * Built only by bind through the private constructor; every reference is final and reflects the
 * view tree as it stood when bind ran.
 */
public final class FragmentDualLockTryOutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dualLockLinkedImage;

  @NonNull
  public final LottieLockView dualLockTryOutButtonLottie;

  @NonNull
  public final TextView dualLockTryOutIntroductionMessage;

  /**
   * Obtained through findChildViewById like the other children, not taken from the root, so a
   * layout lacking this id fails to bind.
   */
  @NonNull
  public final ConstraintLayout dualLockTryOutLayout;

  @NonNull
  public final TextView dualLockTryOutLoadingText;

  @NonNull
  public final ProgressBar dualLockTryOutProgressBar;

  @NonNull
  public final ConstraintLayout dualLockTryOutProgressContainer;

  @NonNull
  public final TextView dualLockTryOutStatusText;

  @NonNull
  public final AppCompatImageView dualLockTryOutSuccessImage;

  @NonNull
  public final RippleFrameLayout firstDualLockNameButton;

  @NonNull
  public final TextView firstDualLockNameText;

  /**
   * Guidelines are looked up and required like any visible view, so removing either one from the
   * layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline20;

  @NonNull
  public final Guideline guideline80;

  @NonNull
  public final RippleFrameLayout registerDualLockButtonFrame;

  @NonNull
  public final AppCompatImageView registerDualLockErrorImage;

  @NonNull
  public final TextView registerDualLockErrorMessage;

  @NonNull
  public final TextView registerDualLockSuccessMessage;

  @NonNull
  public final TextView registerDualLockSuccessTitle;

  @NonNull
  public final ImageView registerDualLockWifiIndicator;

  @NonNull
  public final LinearLayout secondDualLockContainer;

  @NonNull
  public final TextView secondDualLockNameText;

  @NonNull
  public final ConstraintLayout tryOutErrorContainerLayout;

  @NonNull
  public final TextView tryOutErrorTitle;

  @NonNull
  public final RippleFrameLayout tryOutFailTryAgain;

  @NonNull
  public final TextView tryOutFailTryAgainButton;

  @NonNull
  public final TextView tryOutFinishButton;

  @NonNull
  public final RippleFrameLayout tryOutFinishLayout;

  @NonNull
  public final DualLockOperationHintBinding tryOutOperationHint;

  @NonNull
  public final ConstraintLayout tryOutSuccessContainerLayout;

  /**
   * Only stores references that bind has already located and checked; the hint binding arrives
   * already built, so nothing is looked up here.
   */
  private FragmentDualLockTryOutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dualLockLinkedImage,
      @NonNull LottieLockView dualLockTryOutButtonLottie,
      @NonNull TextView dualLockTryOutIntroductionMessage,
      @NonNull ConstraintLayout dualLockTryOutLayout, @NonNull TextView dualLockTryOutLoadingText,
      @NonNull ProgressBar dualLockTryOutProgressBar,
      @NonNull ConstraintLayout dualLockTryOutProgressContainer,
      @NonNull TextView dualLockTryOutStatusText,
      @NonNull AppCompatImageView dualLockTryOutSuccessImage,
      @NonNull RippleFrameLayout firstDualLockNameButton, @NonNull TextView firstDualLockNameText,
      @NonNull Guideline guideline20, @NonNull Guideline guideline80,
      @NonNull RippleFrameLayout registerDualLockButtonFrame,
      @NonNull AppCompatImageView registerDualLockErrorImage,
      @NonNull TextView registerDualLockErrorMessage,
      @NonNull TextView registerDualLockSuccessMessage,
      @NonNull TextView registerDualLockSuccessTitle,
      @NonNull ImageView registerDualLockWifiIndicator,
      @NonNull LinearLayout secondDualLockContainer, @NonNull TextView secondDualLockNameText,
      @NonNull ConstraintLayout tryOutErrorContainerLayout, @NonNull TextView tryOutErrorTitle,
      @NonNull RippleFrameLayout tryOutFailTryAgain, @NonNull TextView tryOutFailTryAgainButton,
      @NonNull TextView tryOutFinishButton, @NonNull RippleFrameLayout tryOutFinishLayout,
      @NonNull DualLockOperationHintBinding tryOutOperationHint,
      @NonNull ConstraintLayout tryOutSuccessContainerLayout) {
    this.rootView = rootView;
    this.dualLockLinkedImage = dualLockLinkedImage;
    this.dualLockTryOutButtonLottie = dualLockTryOutButtonLottie;
    this.dualLockTryOutIntroductionMessage = dualLockTryOutIntroductionMessage;
    this.dualLockTryOutLayout = dualLockTryOutLayout;
    this.dualLockTryOutLoadingText = dualLockTryOutLoadingText;
    this.dualLockTryOutProgressBar = dualLockTryOutProgressBar;
    this.dualLockTryOutProgressContainer = dualLockTryOutProgressContainer;
    this.dualLockTryOutStatusText = dualLockTryOutStatusText;
    this.dualLockTryOutSuccessImage = dualLockTryOutSuccessImage;
    this.firstDualLockNameButton = firstDualLockNameButton;
    this.firstDualLockNameText = firstDualLockNameText;
    this.guideline20 = guideline20;
    this.guideline80 = guideline80;
    this.registerDualLockButtonFrame = registerDualLockButtonFrame;
    this.registerDualLockErrorImage = registerDualLockErrorImage;
    this.registerDualLockErrorMessage = registerDualLockErrorMessage;
    this.registerDualLockSuccessMessage = registerDualLockSuccessMessage;
    this.registerDualLockSuccessTitle = registerDualLockSuccessTitle;
    this.registerDualLockWifiIndicator = registerDualLockWifiIndicator;
    this.secondDualLockContainer = secondDualLockContainer;
    this.secondDualLockNameText = secondDualLockNameText;
    this.tryOutErrorContainerLayout = tryOutErrorContainerLayout;
    this.tryOutErrorTitle = tryOutErrorTitle;
    this.tryOutFailTryAgain = tryOutFailTryAgain;
    this.tryOutFailTryAgainButton = tryOutFailTryAgainButton;
    this.tryOutFinishButton = tryOutFinishButton;
    this.tryOutFinishLayout = tryOutFinishLayout;
    this.tryOutOperationHint = tryOutOperationHint;
    this.tryOutSuccessContainerLayout = tryOutSuccessContainerLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDualLockTryOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDualLockTryOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own top view; with true, it
    // would return the parent and bind would look for children in the wrong tree. The parent, if
    // given, still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_dual_lock_try_out, parent, false);
    if (attachToParent) {
      // Adding the view after inflation attaches it as requested without changing which view root
      // refers to.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDualLockTryOutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // id lives outside the labelled block so its last value is still set after a break. The order
    // of lookups decides which id is reported: if both guideline80 and second_dual_lock_name_text
    // are absent, the message names guideline80, because it is checked first.
    missingId: {
      id = R.id.dual_lock_linked_image;
      // findChildViewById returns null when no descendant has the id; the result is assigned to
      // the declared type, so a view of another class with this id throws a ClassCastException
      // instead of reaching the missing-id path.
      ImageView dualLockLinkedImage = ViewBindings.findChildViewById(rootView, id);
      if (dualLockLinkedImage == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_button_lottie;
      LottieLockView dualLockTryOutButtonLottie = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutButtonLottie == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_introduction_message;
      TextView dualLockTryOutIntroductionMessage = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutIntroductionMessage == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_layout;
      ConstraintLayout dualLockTryOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutLayout == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_loading_text;
      TextView dualLockTryOutLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutLoadingText == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_progress_bar;
      ProgressBar dualLockTryOutProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutProgressBar == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_progress_container;
      ConstraintLayout dualLockTryOutProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutProgressContainer == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_status_text;
      TextView dualLockTryOutStatusText = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutStatusText == null) {
        break missingId;
      }

      id = R.id.dual_lock_try_out_success_image;
      AppCompatImageView dualLockTryOutSuccessImage = ViewBindings.findChildViewById(rootView, id);
      if (dualLockTryOutSuccessImage == null) {
        break missingId;
      }

      id = R.id.first_dual_lock_name_button;
      RippleFrameLayout firstDualLockNameButton = ViewBindings.findChildViewById(rootView, id);
      if (firstDualLockNameButton == null) {
        break missingId;
      }

      id = R.id.first_dual_lock_name_text;
      TextView firstDualLockNameText = ViewBindings.findChildViewById(rootView, id);
      if (firstDualLockNameText == null) {
        break missingId;
      }

      id = R.id.guideline20;
      Guideline guideline20 = ViewBindings.findChildViewById(rootView, id);
      if (guideline20 == null) {
        break missingId;
      }

      id = R.id.guideline80;
      Guideline guideline80 = ViewBindings.findChildViewById(rootView, id);
      if (guideline80 == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_button_frame;
      RippleFrameLayout registerDualLockButtonFrame = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockButtonFrame == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_error_image;
      AppCompatImageView registerDualLockErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockErrorImage == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_error_message;
      TextView registerDualLockErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockErrorMessage == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_success_message;
      TextView registerDualLockSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockSuccessMessage == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_success_title;
      TextView registerDualLockSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockSuccessTitle == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_wifi_indicator;
      ImageView registerDualLockWifiIndicator = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockWifiIndicator == null) {
        break missingId;
      }

      id = R.id.second_dual_lock_container;
      LinearLayout secondDualLockContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondDualLockContainer == null) {
        break missingId;
      }

      id = R.id.second_dual_lock_name_text;
      TextView secondDualLockNameText = ViewBindings.findChildViewById(rootView, id);
      if (secondDualLockNameText == null) {
        break missingId;
      }

      id = R.id.try_out_error_container_layout;
      ConstraintLayout tryOutErrorContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryOutErrorContainerLayout == null) {
        break missingId;
      }

      id = R.id.try_out_error_title;
      TextView tryOutErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tryOutErrorTitle == null) {
        break missingId;
      }

      id = R.id.try_out_fail_try_again;
      RippleFrameLayout tryOutFailTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryOutFailTryAgain == null) {
        break missingId;
      }

      id = R.id.try_out_fail_try_again_button;
      TextView tryOutFailTryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryOutFailTryAgainButton == null) {
        break missingId;
      }

      id = R.id.try_out_finish_button;
      TextView tryOutFinishButton = ViewBindings.findChildViewById(rootView, id);
      if (tryOutFinishButton == null) {
        break missingId;
      }

      id = R.id.try_out_finish_layout;
      RippleFrameLayout tryOutFinishLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryOutFinishLayout == null) {
        break missingId;
      }

      id = R.id.try_out_operation_hint;
      // Fetched as a plain View because it is the top of the included section; the typed wrapping
      // happens on the next line. The missing-id path covers only the case where this view itself
      // is absent.
      View tryOutOperationHint = ViewBindings.findChildViewById(rootView, id);
      if (tryOutOperationHint == null) {
        break missingId;
      }
      // The nested bind runs before try_out_success_container_layout is looked up, so anything it
      // does with the hint view happens ahead of that last check.
      DualLockOperationHintBinding binding_tryOutOperationHint = DualLockOperationHintBinding.bind(tryOutOperationHint);

      id = R.id.try_out_success_container_layout;
      ConstraintLayout tryOutSuccessContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (tryOutSuccessContainerLayout == null) {
        break missingId;
      }

      // Reached only after every lookup has returned non-null and the hint binding has been built,
      // so each NonNull constructor parameter receives a real view.
      return new FragmentDualLockTryOutBinding((ConstraintLayout) rootView, dualLockLinkedImage,
          dualLockTryOutButtonLottie, dualLockTryOutIntroductionMessage, dualLockTryOutLayout,
          dualLockTryOutLoadingText, dualLockTryOutProgressBar, dualLockTryOutProgressContainer,
          dualLockTryOutStatusText, dualLockTryOutSuccessImage, firstDualLockNameButton,
          firstDualLockNameText, guideline20, guideline80, registerDualLockButtonFrame,
          registerDualLockErrorImage, registerDualLockErrorMessage, registerDualLockSuccessMessage,
          registerDualLockSuccessTitle, registerDualLockWifiIndicator, secondDualLockContainer,
          secondDualLockNameText, tryOutErrorContainerLayout, tryOutErrorTitle, tryOutFailTryAgain,
          tryOutFailTryAgainButton, tryOutFinishButton, tryOutFinishLayout, binding_tryOutOperationHint,
          tryOutSuccessContainerLayout);
    }
    // getResourceName expands the integer id left by the last failed lookup into its full resource
    // name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding stops with an exception instead of returning null, so no caller ever holds a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
