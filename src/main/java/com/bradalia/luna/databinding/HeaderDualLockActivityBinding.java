/*
 * Binds the header_dual_lock_activity layout, rooted in a RelativeLayout, to six typed fields: a
 * FrameLayout, an ImageView, a TextView, two RippleFrameLayout views and an ImageButton. inflate
 * hands the new tree to bind, which checks each id in order and throws on the first absent one, so
 * a built binding never holds a null view.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public final class HeaderDualLockActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout headerActionBarCloseButton;

  @NonNull
  public final ImageView headerActionBarCloseIcon;

  @NonNull
  public final TextView headerActionBarTitle;

  @NonNull
  public final RippleFrameLayout headerActionTitle;

  @NonNull
  public final RippleFrameLayout headerBackButton;

  @NonNull
  public final ImageButton headerBackButtonIcon;

  /**
   * Only bind calls this, after all six lookups have succeeded.
   */
  private HeaderDualLockActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout headerActionBarCloseButton,
      @NonNull ImageView headerActionBarCloseIcon, @NonNull TextView headerActionBarTitle,
      @NonNull RippleFrameLayout headerActionTitle, @NonNull RippleFrameLayout headerBackButton,
      @NonNull ImageButton headerBackButtonIcon) {
    this.rootView = rootView;
    this.headerActionBarCloseButton = headerActionBarCloseButton;
    this.headerActionBarCloseIcon = headerActionBarCloseIcon;
    this.headerActionBarTitle = headerActionBarTitle;
    this.headerActionTitle = headerActionTitle;
    this.headerBackButton = headerBackButton;
    this.headerBackButtonIcon = headerBackButtonIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderDualLockActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, it shapes the root's layout params. It receives the root only if
   * attachToParent is true, and in that case it must not be null.
   */
  @NonNull
  public static HeaderDualLockActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_dual_lock_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast of rootView to RelativeLayout comes last, in the constructor call, so a wrong root
   * type surfaces only after every id has been found.
   */
  @NonNull
  public static HeaderDualLockActivityBinding bind(@NonNull View rootView) {
    // On a missing view the block is left early and id names the view that was not found.
    int id;
    missingId: {
      // If the layout lacked both header_back_button and header_back_button_icon, the exception
      // would name header_back_button, because it is checked first.
      id = R.id.header_action_bar_close_button;
      FrameLayout headerActionBarCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (headerActionBarCloseButton == null) {
        break missingId;
      }

      id = R.id.header_action_bar_close_icon;
      ImageView headerActionBarCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerActionBarCloseIcon == null) {
        break missingId;
      }

      id = R.id.header_action_bar_title;
      TextView headerActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerActionBarTitle == null) {
        break missingId;
      }

      id = R.id.header_action_title;
      RippleFrameLayout headerActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerActionTitle == null) {
        break missingId;
      }

      id = R.id.header_back_button;
      RippleFrameLayout headerBackButton = ViewBindings.findChildViewById(rootView, id);
      if (headerBackButton == null) {
        break missingId;
      }

      id = R.id.header_back_button_icon;
      ImageButton headerBackButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerBackButtonIcon == null) {
        break missingId;
      }

      return new HeaderDualLockActivityBinding((RelativeLayout) rootView,
          headerActionBarCloseButton, headerActionBarCloseIcon, headerActionBarTitle,
          headerActionTitle, headerBackButton, headerBackButtonIcon);
    }
    // Reached only through a break, with id holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
