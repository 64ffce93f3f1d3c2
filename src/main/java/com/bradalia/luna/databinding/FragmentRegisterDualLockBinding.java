/*
 * Holds typed references to the nineteen views of the fragment_register_dual_lock layout, so
 * callers can reach them without repeating id lookups. Both inflate overloads build the view tree
 * and hand it to bind. bind looks up every required id beneath the root in a fixed order and
 * passes the results to the private constructor. If any lookup fails, bind throws instead of
 * returning, so an instance exists only when every field holds a view. The root is kept private
 * and is reached through getRoot.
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

/**
 * The class is final and its constructor private, so bind is the only way to build an instance.
 * Callers read the public final fields directly rather than through getters.
 */
public final class FragmentRegisterDualLockBinding implements ViewBinding {
  /**
   * The layout root is cast to ConstraintLayout in bind rather than looked up by id like the other
   * views, and it is what getRoot hands to whoever shows or attaches the binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is assigned once in the constructor and never reassigned, so a binding
   * keeps pointing at the same view objects for as long as it is held.
   */
  @NonNull
  public final ConstraintLayout registerDualLockContainerLayout;

  @NonNull
  public final ConstraintLayout registerDualLockErrorContainerLayout;

  @NonNull
  public final AppCompatImageView registerDualLockErrorImage;

  @NonNull
  public final TextView registerDualLockErrorMessage;

  @NonNull
  public final TextView registerDualLockErrorTitle;

  @NonNull
  public final RippleFrameLayout registerDualLockFinish;

  @NonNull
  public final TextView registerDualLockFinishButton;

  @NonNull
  public final AppCompatImageView registerDualLockImage;

  @NonNull
  public final TextView registerDualLockLoadingText;

  @NonNull
  public final TextView registerDualLockMessage;

  @NonNull
  public final ConstraintLayout registerDualLockProgressContainer;

  @NonNull
  public final ConstraintLayout registerDualLockSuccessContainerLayout;

  @NonNull
  public final AppCompatImageView registerDualLockSuccessImage;

  @NonNull
  public final TextView registerDualLockSuccessTitle;

  @NonNull
  public final TextView registerDualLockTitle;

  @NonNull
  public final RippleFrameLayout registerDualLockTryAgain;

  @NonNull
  public final TextView registerDualLockTryAgainButton;

  @NonNull
  public final RippleFrameLayout registerDualLockTryOut;

  @NonNull
  public final TextView registerDualLockTryOutButton;

  /**
   * Takes the root plus one view per field, in the same order bind collects them. Every argument
   * comes from bind after its null checks, so none is null here.
   */
  private FragmentRegisterDualLockBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout registerDualLockContainerLayout,
      @NonNull ConstraintLayout registerDualLockErrorContainerLayout,
      @NonNull AppCompatImageView registerDualLockErrorImage,
      @NonNull TextView registerDualLockErrorMessage, @NonNull TextView registerDualLockErrorTitle,
      @NonNull RippleFrameLayout registerDualLockFinish,
      @NonNull TextView registerDualLockFinishButton,
      @NonNull AppCompatImageView registerDualLockImage,
      @NonNull TextView registerDualLockLoadingText, @NonNull TextView registerDualLockMessage,
      @NonNull ConstraintLayout registerDualLockProgressContainer,
      @NonNull ConstraintLayout registerDualLockSuccessContainerLayout,
      @NonNull AppCompatImageView registerDualLockSuccessImage,
      @NonNull TextView registerDualLockSuccessTitle, @NonNull TextView registerDualLockTitle,
      @NonNull RippleFrameLayout registerDualLockTryAgain,
      @NonNull TextView registerDualLockTryAgainButton,
      @NonNull RippleFrameLayout registerDualLockTryOut,
      @NonNull TextView registerDualLockTryOutButton) {
    this.rootView = rootView;
    this.registerDualLockContainerLayout = registerDualLockContainerLayout;
    this.registerDualLockErrorContainerLayout = registerDualLockErrorContainerLayout;
    this.registerDualLockErrorImage = registerDualLockErrorImage;
    this.registerDualLockErrorMessage = registerDualLockErrorMessage;
    this.registerDualLockErrorTitle = registerDualLockErrorTitle;
    this.registerDualLockFinish = registerDualLockFinish;
    this.registerDualLockFinishButton = registerDualLockFinishButton;
    this.registerDualLockImage = registerDualLockImage;
    this.registerDualLockLoadingText = registerDualLockLoadingText;
    this.registerDualLockMessage = registerDualLockMessage;
    this.registerDualLockProgressContainer = registerDualLockProgressContainer;
    this.registerDualLockSuccessContainerLayout = registerDualLockSuccessContainerLayout;
    this.registerDualLockSuccessImage = registerDualLockSuccessImage;
    this.registerDualLockSuccessTitle = registerDualLockSuccessTitle;
    this.registerDualLockTitle = registerDualLockTitle;
    this.registerDualLockTryAgain = registerDualLockTryAgain;
    this.registerDualLockTryAgainButton = registerDualLockTryAgainButton;
    this.registerDualLockTryOut = registerDualLockTryOut;
    this.registerDualLockTryOutButton = registerDualLockTryOutButton;
  }

  /**
   * Satisfies ViewBinding with a narrowed return type, so callers get a ConstraintLayout without
   * casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with a null parent and no attaching. Without a parent, the inflater has no container
   * from which to build layout params for the root, and the caller must add getRoot to a container
   * itself.
   */
  @NonNull
  public static FragmentRegisterDualLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, because parent.addView is called on
   * it directly.
   */
  @NonNull
  public static FragmentRegisterDualLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root.
    // Passing false stops the inflater from attaching the root, so the attach below happens at
    // most once and only on request, and the returned root is the layout's own root rather than
    // the parent.
    View root = inflater.inflate(R.layout.fragment_register_dual_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs in both branches, so a layout that lacks a required id fails here even after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, not only one from inflate. rootView must be a
   * ConstraintLayout, or the cast in the constructor call throws ClassCastException, and only
   * after all lookups have succeeded.
   */
  @NonNull
  public static FragmentRegisterDualLockBinding bind(@NonNull View rootView) {
    // On a missing view the block is left early and id names the view that was not found.
    int id;
    // Each step stores the id in id before the lookup, so a break always leaves id equal to the id
    // whose lookup returned null.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. For example, if both the error
      // image and the success title were absent, only register_dual_lock_error_image would be
      // named in the exception, because it is checked third and the success title fourteenth.
      id = R.id.register_dual_lock_container_layout;
      // findChildViewById returns the view already typed as the declared local. A view that has
      // the id but a different class fails with ClassCastException at this assignment rather than
      // taking the missing-id path.
      ConstraintLayout registerDualLockContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockContainerLayout == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_error_container_layout;
      ConstraintLayout registerDualLockErrorContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockErrorContainerLayout == null) {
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

      id = R.id.register_dual_lock_error_title;
      TextView registerDualLockErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockErrorTitle == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_finish;
      RippleFrameLayout registerDualLockFinish = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockFinish == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_finish_button;
      TextView registerDualLockFinishButton = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockFinishButton == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_image;
      AppCompatImageView registerDualLockImage = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockImage == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_loading_text;
      TextView registerDualLockLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockLoadingText == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_message;
      TextView registerDualLockMessage = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockMessage == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_progress_container;
      ConstraintLayout registerDualLockProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockProgressContainer == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_success_container_layout;
      ConstraintLayout registerDualLockSuccessContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockSuccessContainerLayout == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_success_image;
      AppCompatImageView registerDualLockSuccessImage = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockSuccessImage == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_success_title;
      TextView registerDualLockSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockSuccessTitle == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_title;
      TextView registerDualLockTitle = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockTitle == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_try_again;
      RippleFrameLayout registerDualLockTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockTryAgain == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_try_again_button;
      TextView registerDualLockTryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockTryAgainButton == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_try_out;
      RippleFrameLayout registerDualLockTryOut = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockTryOut == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_try_out_button;
      TextView registerDualLockTryOutButton = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockTryOutButton == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view, so every constructor argument is
      // non-null.
      return new FragmentRegisterDualLockBinding((ConstraintLayout) rootView,
          registerDualLockContainerLayout, registerDualLockErrorContainerLayout,
          registerDualLockErrorImage, registerDualLockErrorMessage, registerDualLockErrorTitle,
          registerDualLockFinish, registerDualLockFinishButton, registerDualLockImage,
          registerDualLockLoadingText, registerDualLockMessage, registerDualLockProgressContainer,
          registerDualLockSuccessContainerLayout, registerDualLockSuccessImage,
          registerDualLockSuccessTitle, registerDualLockTitle, registerDualLockTryAgain,
          registerDualLockTryAgainButton, registerDualLockTryOut, registerDualLockTryOutButton);
    }
    // Runs only after a break. getResourceName turns the numeric id into its full resource name,
    // in the form package:id/name, so the message names the missing layout id instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
