/*
 * Binds the views of the fragment_lock_integration_mode layout to typed fields so callers reach
 * each widget without repeated lookups. A caller either inflates the layout through inflate, which
 * then hands the new root to bind, or passes an already inflated root to bind directly. bind looks
 * up every required child by resource ID in a fixed order and builds the binding only once all are
 * found. The first absent child ends the lookup with a NullPointerException naming that ID. All
 * fields are final and set once in the private constructor, so a binding never changes after it is
 * built.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.animation.LottieLockView;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public final class FragmentLockIntegrationModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout coordinatorLayoutF;

  @NonNull
  public final FrameLayout factoryResetButton;

  @NonNull
  public final Guideline guideline20;

  @NonNull
  public final Guideline guideline80;

  @NonNull
  public final ProgressBar lockmanFirmwareProgressBar;

  @NonNull
  public final ImageButton lockmanFirmwareProgressHelpButton;

  @NonNull
  public final RelativeLayout lockmanFirmwareProgressLayout;

  @NonNull
  public final TextView lockmanFirmwareProgressText;

  @NonNull
  public final RippleFrameLayout lockmanLockButtonFrame;

  @NonNull
  public final LottieLockView lockmanLockButtonLottie;

  @NonNull
  public final RippleFrameLayout lockmanLockNameButton;

  @NonNull
  public final TextView lockmanLockNameTextview;

  @NonNull
  public final TextView lockmanLockStatusTextview;

  /**
   * Private so that instances come only from bind, which has already checked that every view is
   * non-null.
   */
  private FragmentLockIntegrationModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout coordinatorLayoutF, @NonNull FrameLayout factoryResetButton,
      @NonNull Guideline guideline20, @NonNull Guideline guideline80,
      @NonNull ProgressBar lockmanFirmwareProgressBar,
      @NonNull ImageButton lockmanFirmwareProgressHelpButton,
      @NonNull RelativeLayout lockmanFirmwareProgressLayout,
      @NonNull TextView lockmanFirmwareProgressText,
      @NonNull RippleFrameLayout lockmanLockButtonFrame,
      @NonNull LottieLockView lockmanLockButtonLottie,
      @NonNull RippleFrameLayout lockmanLockNameButton, @NonNull TextView lockmanLockNameTextview,
      @NonNull TextView lockmanLockStatusTextview) {
    this.rootView = rootView;
    this.coordinatorLayoutF = coordinatorLayoutF;
    this.factoryResetButton = factoryResetButton;
    this.guideline20 = guideline20;
    this.guideline80 = guideline80;
    this.lockmanFirmwareProgressBar = lockmanFirmwareProgressBar;
    this.lockmanFirmwareProgressHelpButton = lockmanFirmwareProgressHelpButton;
    this.lockmanFirmwareProgressLayout = lockmanFirmwareProgressLayout;
    this.lockmanFirmwareProgressText = lockmanFirmwareProgressText;
    this.lockmanLockButtonFrame = lockmanLockButtonFrame;
    this.lockmanLockButtonLottie = lockmanLockButtonLottie;
    this.lockmanLockNameButton = lockmanLockNameButton;
    this.lockmanLockNameTextview = lockmanLockNameTextview;
    this.lockmanLockStatusTextview = lockmanLockStatusTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLockIntegrationModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLockIntegrationModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and adds the root by hand afterwards; parent is still
    // passed so the root's layout params are generated from it. parent is read only when
    // attachToParent is true, so a null parent works when nothing is attached.
    View root = inflater.inflate(R.layout.fragment_lock_integration_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws after the root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentLockIntegrationModeBinding bind(@NonNull View rootView) {
    // The root is cast, not looked up, so a layout whose root is not a ConstraintLayout fails here
    // with a ClassCastException before any child lookup.
    ConstraintLayout coordinatorLayoutF = (ConstraintLayout) rootView;
    // Holds the ID of the most recent lookup, so after a break it names the view that was missing.
    int id;
    // A labeled block lets every failed lookup jump to the single error path below with one break,
    // instead of repeating the throw in each check.
    missingId: {
      id = R.id.factory_reset_button;
      // findChildViewById searches the root's descendants, not the root itself. The order of these
      // checks decides which ID is reported when several views are missing; for example, with both
      // factory_reset_button and guideline20 absent, only factory_reset_button is named.
      FrameLayout factoryResetButton = ViewBindings.findChildViewById(rootView, id);
      if (factoryResetButton == null) {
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

      id = R.id.lockman_firmware_progress_bar;
      ProgressBar lockmanFirmwareProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (lockmanFirmwareProgressBar == null) {
        break missingId;
      }

      id = R.id.lockman_firmware_progress_help_button;
      ImageButton lockmanFirmwareProgressHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (lockmanFirmwareProgressHelpButton == null) {
        break missingId;
      }

      id = R.id.lockman_firmware_progress_layout;
      RelativeLayout lockmanFirmwareProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (lockmanFirmwareProgressLayout == null) {
        break missingId;
      }

      id = R.id.lockman_firmware_progress_text;
      TextView lockmanFirmwareProgressText = ViewBindings.findChildViewById(rootView, id);
      if (lockmanFirmwareProgressText == null) {
        break missingId;
      }

      id = R.id.lockman_lock_button_frame;
      RippleFrameLayout lockmanLockButtonFrame = ViewBindings.findChildViewById(rootView, id);
      if (lockmanLockButtonFrame == null) {
        break missingId;
      }

      id = R.id.lockman_lock_button_lottie;
      LottieLockView lockmanLockButtonLottie = ViewBindings.findChildViewById(rootView, id);
      if (lockmanLockButtonLottie == null) {
        break missingId;
      }

      id = R.id.lockman_lock_name_button;
      RippleFrameLayout lockmanLockNameButton = ViewBindings.findChildViewById(rootView, id);
      if (lockmanLockNameButton == null) {
        break missingId;
      }

      id = R.id.lockman_lock_name_textview;
      TextView lockmanLockNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (lockmanLockNameTextview == null) {
        break missingId;
      }

      id = R.id.lockman_lock_status_textview;
      TextView lockmanLockStatusTextview = ViewBindings.findChildViewById(rootView, id);
      if (lockmanLockStatusTextview == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; rootView is cast again to fill the root
      // field with the same object as coordinatorLayoutF.
      return new FragmentLockIntegrationModeBinding((ConstraintLayout) rootView,
          coordinatorLayoutF, factoryResetButton, guideline20, guideline80,
          lockmanFirmwareProgressBar, lockmanFirmwareProgressHelpButton,
          lockmanFirmwareProgressLayout, lockmanFirmwareProgressText, lockmanLockButtonFrame,
          lockmanLockButtonLottie, lockmanLockNameButton, lockmanLockNameTextview,
          lockmanLockStatusTextview);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message,
    // and this line is reached only by breaking out of the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends bind with this exception, so no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
