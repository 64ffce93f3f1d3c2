/*
 * Binds the fragment_register_dual_lock_settings layout, rooted in a CoordinatorLayout, to typed
 * fields: a positive action view with its TextView, three LinearLayouts, three SwitchCompat views
 * and one message TextView. inflate builds the tree and passes it to bind, which resolves each
 * required id beneath the root in a fixed order and throws on the first one not found. Only a
 * fully resolved binding reaches the private constructor, so every field is non-null.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public final class FragmentRegisterDualLockSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Refers to the same object as rootView, since bind fills both from the root. Changes made
   * through either field act on the one CoordinatorLayout that getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayoutF;

  @NonNull
  public final RippleFrameLayout registerDualLockSettingPositive;

  @NonNull
  public final TextView registerDualLockSettingPositiveButton;

  @NonNull
  public final LinearLayout registerLockTogetherLinearlayout;

  @NonNull
  public final SwitchCompat registerLockTogetherSwitch;

  @NonNull
  public final LinearLayout registerSecureLockTogetherLinearlayout;

  @NonNull
  public final SwitchCompat registerSecureLockTogetherSwitch;

  @NonNull
  public final LinearLayout registerUnlockTogetherLinearlayout;

  @NonNull
  public final TextView registerUnlockTogetherMessage;

  @NonNull
  public final SwitchCompat registerUnlockTogetherSwitch;

  /**
   * Receives the root twice, once as rootView and once as coordinatorLayoutF, followed by the nine
   * looked-up views in bind's order.
   */
  private FragmentRegisterDualLockSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayoutF,
      @NonNull RippleFrameLayout registerDualLockSettingPositive,
      @NonNull TextView registerDualLockSettingPositiveButton,
      @NonNull LinearLayout registerLockTogetherLinearlayout,
      @NonNull SwitchCompat registerLockTogetherSwitch,
      @NonNull LinearLayout registerSecureLockTogetherLinearlayout,
      @NonNull SwitchCompat registerSecureLockTogetherSwitch,
      @NonNull LinearLayout registerUnlockTogetherLinearlayout,
      @NonNull TextView registerUnlockTogetherMessage,
      @NonNull SwitchCompat registerUnlockTogetherSwitch) {
    this.rootView = rootView;
    this.coordinatorLayoutF = coordinatorLayoutF;
    this.registerDualLockSettingPositive = registerDualLockSettingPositive;
    this.registerDualLockSettingPositiveButton = registerDualLockSettingPositiveButton;
    this.registerLockTogetherLinearlayout = registerLockTogetherLinearlayout;
    this.registerLockTogetherSwitch = registerLockTogetherSwitch;
    this.registerSecureLockTogetherLinearlayout = registerSecureLockTogetherLinearlayout;
    this.registerSecureLockTogetherSwitch = registerSecureLockTogetherSwitch;
    this.registerUnlockTogetherLinearlayout = registerUnlockTogetherLinearlayout;
    this.registerUnlockTogetherMessage = registerUnlockTogetherMessage;
    this.registerUnlockTogetherSwitch = registerUnlockTogetherSwitch;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, so the caller must add getRoot to a container
   * itself.
   */
  @NonNull
  public static FragmentRegisterDualLockSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, because addView is called on it without a
   * check.
   */
  @NonNull
  public static FragmentRegisterDualLockSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the root afterwards means the binding always
    // wraps the layout's own root, never the parent that the inflater returns when told to attach.
    View root = inflater.inflate(R.layout.fragment_register_dual_lock_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterDualLockSettingsBinding bind(@NonNull View rootView) {
    // On a missing view the block is left early and id names the view that was not found.
    int id;
    missingId: {
      // The root is not searched for but cast directly, so it needs no missing-id check. bind
      // throws ClassCastException right away, before any lookup, if rootView is not a
      // CoordinatorLayout.
      CoordinatorLayout coordinatorLayoutF = (CoordinatorLayout) rootView;

      // From here the ids are checked in declaration order. For example, a layout missing only
      // register_unlock_together_message passes the first seven checks and breaks with id set to
      // that entry.
      id = R.id.register_dual_lock_setting_positive;
      RippleFrameLayout registerDualLockSettingPositive = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockSettingPositive == null) {
        break missingId;
      }

      id = R.id.register_dual_lock_setting_positive_button;
      TextView registerDualLockSettingPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockSettingPositiveButton == null) {
        break missingId;
      }

      id = R.id.register_lock_together_linearlayout;
      LinearLayout registerLockTogetherLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (registerLockTogetherLinearlayout == null) {
        break missingId;
      }

      id = R.id.register_lock_together_switch;
      SwitchCompat registerLockTogetherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (registerLockTogetherSwitch == null) {
        break missingId;
      }

      id = R.id.register_secure_lock_together_linearlayout;
      LinearLayout registerSecureLockTogetherLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (registerSecureLockTogetherLinearlayout == null) {
        break missingId;
      }

      id = R.id.register_secure_lock_together_switch;
      SwitchCompat registerSecureLockTogetherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (registerSecureLockTogetherSwitch == null) {
        break missingId;
      }

      id = R.id.register_unlock_together_linearlayout;
      LinearLayout registerUnlockTogetherLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (registerUnlockTogetherLinearlayout == null) {
        break missingId;
      }

      id = R.id.register_unlock_together_message;
      TextView registerUnlockTogetherMessage = ViewBindings.findChildViewById(rootView, id);
      if (registerUnlockTogetherMessage == null) {
        break missingId;
      }

      id = R.id.register_unlock_together_switch;
      SwitchCompat registerUnlockTogetherSwitch = ViewBindings.findChildViewById(rootView, id);
      if (registerUnlockTogetherSwitch == null) {
        break missingId;
      }

      // The root is cast a second time here for rootView; it is the same object already held in
      // coordinatorLayoutF.
      return new FragmentRegisterDualLockSettingsBinding((CoordinatorLayout) rootView,
          coordinatorLayoutF, registerDualLockSettingPositive, registerDualLockSettingPositiveButton,
          registerLockTogetherLinearlayout, registerLockTogetherSwitch,
          registerSecureLockTogetherLinearlayout, registerSecureLockTogetherSwitch,
          registerUnlockTogetherLinearlayout, registerUnlockTogetherMessage,
          registerUnlockTogetherSwitch);
    }
    // The stored id is turned into its resource name, so the exception message identifies the
    // missing entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
