/*
 * Binds the views of the fragment_dual_lock_settings layout to typed final fields, so callers
 * reach each control without repeated id lookups. Callers start from one of the two inflate
 * methods, which inflate the layout and hand its root to bind, or they call bind directly on a
 * root inflated elsewhere. bind looks up each required child under that root in a fixed order. If
 * a lookup finds nothing, it throws a NullPointerException naming that id; otherwise it passes all
 * views to the private constructor. The resulting object holds fixed references and does no
 * further lookups, so it mirrors the view tree as it stood when bind ran.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

/**
 * Instances come only from bind, since the constructor is private; every field is set once there
 * and never reassigned.
 */
public final class FragmentDualLockSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout dualLockLockTogetherLinearlayout;

  @NonNull
  public final SwitchCompat dualLockLockTogetherSwitch;

  @NonNull
  public final LinearLayout dualLockSecureLockTogetherLinearlayout;

  @NonNull
  public final SwitchCompat dualLockSecureLockTogetherSwitch;

  @NonNull
  public final TextView dualLockSettingDelinkedButton;

  @NonNull
  public final RippleFrameLayout dualLockSettingDelinkedContainer;

  /**
   * Unlike the other fields, this one is not found by id: bind stores the root itself here, so it
   * is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout dualLockSettingsCoordinatorLayoutF;

  @NonNull
  public final View dualLockSettingsLineOne;

  @NonNull
  public final View dualLockSettingsLineTwo;

  @NonNull
  public final TextView dualLockSettingsLinkedTitle;

  @NonNull
  public final RippleTitleValueView dualLockSettingsLockName;

  @NonNull
  public final TextView dualLockSettingsPrimaryTitle;

  @NonNull
  public final ProgressBar dualLockSettingsProgress;

  @NonNull
  public final TextView dualLockSettingsUnlockTogetherMessage;

  @NonNull
  public final LinearLayout dualLockUnlockTogetherLinearlayout;

  @NonNull
  public final TextView dualLockUnlockTogetherMessage;

  @NonNull
  public final SwitchCompat dualLockUnlockTogetherSwitch;

  /**
   * Only stores views that bind has already found and null-checked; it does no checking of its
   * own, which is why it stays private.
   */
  private FragmentDualLockSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout dualLockLockTogetherLinearlayout,
      @NonNull SwitchCompat dualLockLockTogetherSwitch,
      @NonNull LinearLayout dualLockSecureLockTogetherLinearlayout,
      @NonNull SwitchCompat dualLockSecureLockTogetherSwitch,
      @NonNull TextView dualLockSettingDelinkedButton,
      @NonNull RippleFrameLayout dualLockSettingDelinkedContainer,
      @NonNull ConstraintLayout dualLockSettingsCoordinatorLayoutF, @NonNull View dualLockSettingsLineOne,
      @NonNull View dualLockSettingsLineTwo, @NonNull TextView dualLockSettingsLinkedTitle,
      @NonNull RippleTitleValueView dualLockSettingsLockName,
      @NonNull TextView dualLockSettingsPrimaryTitle, @NonNull ProgressBar dualLockSettingsProgress,
      @NonNull TextView dualLockSettingsUnlockTogetherMessage,
      @NonNull LinearLayout dualLockUnlockTogetherLinearlayout,
      @NonNull TextView dualLockUnlockTogetherMessage,
      @NonNull SwitchCompat dualLockUnlockTogetherSwitch) {
    this.rootView = rootView;
    this.dualLockLockTogetherLinearlayout = dualLockLockTogetherLinearlayout;
    this.dualLockLockTogetherSwitch = dualLockLockTogetherSwitch;
    this.dualLockSecureLockTogetherLinearlayout = dualLockSecureLockTogetherLinearlayout;
    this.dualLockSecureLockTogetherSwitch = dualLockSecureLockTogetherSwitch;
    this.dualLockSettingDelinkedButton = dualLockSettingDelinkedButton;
    this.dualLockSettingDelinkedContainer = dualLockSettingDelinkedContainer;
    this.dualLockSettingsCoordinatorLayoutF = dualLockSettingsCoordinatorLayoutF;
    this.dualLockSettingsLineOne = dualLockSettingsLineOne;
    this.dualLockSettingsLineTwo = dualLockSettingsLineTwo;
    this.dualLockSettingsLinkedTitle = dualLockSettingsLinkedTitle;
    this.dualLockSettingsLockName = dualLockSettingsLockName;
    this.dualLockSettingsPrimaryTitle = dualLockSettingsPrimaryTitle;
    this.dualLockSettingsProgress = dualLockSettingsProgress;
    this.dualLockSettingsUnlockTogetherMessage = dualLockSettingsUnlockTogetherMessage;
    this.dualLockUnlockTogetherLinearlayout = dualLockUnlockTogetherLinearlayout;
    this.dualLockUnlockTogetherMessage = dualLockUnlockTogetherMessage;
    this.dualLockUnlockTogetherSwitch = dualLockUnlockTogetherSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDualLockSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDualLockSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with true, LayoutInflater returns the parent instead of
    // the layout root, and bind would then search the wrong view. The parent still supplies layout
    // params for the root.
    View root = inflater.inflate(R.layout.fragment_dual_lock_settings, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root pointing at the layout's own top view while still
      // honouring the caller's request.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDualLockSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // id is declared outside the labelled block so that its last value survives a break and names
    // the view that was missing. For example, if every lookup up to dual_lock_settings_line_two
    // succeeds and that one returns null, id holds R.id.dual_lock_settings_line_two when control
    // reaches the throw.
    missingId: {
      id = R.id.dual_lock_lock_together_linearlayout;
      // findChildViewById searches the root's descendants for the id and returns null when none
      // matches. The result is assigned to the declared type, so a view of another class carrying
      // this id fails with a ClassCastException rather than a missing-id error.
      LinearLayout dualLockLockTogetherLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (dualLockLockTogetherLinearlayout == null) {
        break missingId;
      }

      id = R.id.dual_lock_lock_together_switch;
      SwitchCompat dualLockLockTogetherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dualLockLockTogetherSwitch == null) {
        break missingId;
      }

      id = R.id.dual_lock_secure_lock_together_linearlayout;
      LinearLayout dualLockSecureLockTogetherLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSecureLockTogetherLinearlayout == null) {
        break missingId;
      }

      id = R.id.dual_lock_secure_lock_together_switch;
      SwitchCompat dualLockSecureLockTogetherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSecureLockTogetherSwitch == null) {
        break missingId;
      }

      id = R.id.dual_lock_setting_delinked_button;
      TextView dualLockSettingDelinkedButton = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingDelinkedButton == null) {
        break missingId;
      }

      id = R.id.dual_lock_setting_delinked_container;
      RippleFrameLayout dualLockSettingDelinkedContainer = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingDelinkedContainer == null) {
        break missingId;
      }

      // The root is taken as it is, with no lookup. If it is not a ConstraintLayout, this cast
      // throws a ClassCastException partway through the sequence, before the remaining children
      // are checked.
      ConstraintLayout dualLockSettingsCoordinatorLayoutF = (ConstraintLayout) rootView;

      id = R.id.dual_lock_settings_line_one;
      View dualLockSettingsLineOne = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingsLineOne == null) {
        break missingId;
      }

      id = R.id.dual_lock_settings_line_two;
      View dualLockSettingsLineTwo = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingsLineTwo == null) {
        break missingId;
      }

      id = R.id.dual_lock_settings_linked_title;
      TextView dualLockSettingsLinkedTitle = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingsLinkedTitle == null) {
        break missingId;
      }

      id = R.id.dual_lock_settings_lock_name;
      RippleTitleValueView dualLockSettingsLockName = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingsLockName == null) {
        break missingId;
      }

      id = R.id.dual_lock_settings_primary_title;
      TextView dualLockSettingsPrimaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingsPrimaryTitle == null) {
        break missingId;
      }

      id = R.id.dual_lock_settings_progress;
      ProgressBar dualLockSettingsProgress = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingsProgress == null) {
        break missingId;
      }

      id = R.id.dual_lock_settings_unlock_together_message;
      TextView dualLockSettingsUnlockTogetherMessage = ViewBindings.findChildViewById(rootView, id);
      if (dualLockSettingsUnlockTogetherMessage == null) {
        break missingId;
      }

      id = R.id.dual_lock_unlock_together_linearlayout;
      LinearLayout dualLockUnlockTogetherLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (dualLockUnlockTogetherLinearlayout == null) {
        break missingId;
      }

      id = R.id.dual_lock_unlock_together_message;
      TextView dualLockUnlockTogetherMessage = ViewBindings.findChildViewById(rootView, id);
      if (dualLockUnlockTogetherMessage == null) {
        break missingId;
      }

      id = R.id.dual_lock_unlock_together_switch;
      SwitchCompat dualLockUnlockTogetherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dualLockUnlockTogetherSwitch == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what lets the constructor's
      // parameters keep their NonNull promise.
      return new FragmentDualLockSettingsBinding((ConstraintLayout) rootView,
          dualLockLockTogetherLinearlayout, dualLockLockTogetherSwitch,
          dualLockSecureLockTogetherLinearlayout, dualLockSecureLockTogetherSwitch,
          dualLockSettingDelinkedButton, dualLockSettingDelinkedContainer,
          dualLockSettingsCoordinatorLayoutF, dualLockSettingsLineOne, dualLockSettingsLineTwo,
          dualLockSettingsLinkedTitle, dualLockSettingsLockName, dualLockSettingsPrimaryTitle,
          dualLockSettingsProgress, dualLockSettingsUnlockTogetherMessage,
          dualLockUnlockTogetherLinearlayout, dualLockUnlockTogetherMessage,
          dualLockUnlockTogetherSwitch);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the message points to a layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
