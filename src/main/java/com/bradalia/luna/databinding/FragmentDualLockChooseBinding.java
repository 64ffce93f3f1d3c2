/*
 * Binds the fragment_dual_lock_choose layout: a CoordinatorLayout root with a list, a title and a
 * house title, a positive button inside a RippleFrameLayout container, a progress bar, an image
 * and text for an empty state, and a plain line view. inflate builds the tree and passes its root
 * to bind. bind resolves nine children in a fixed order and fails on the first one absent. The
 * root is also stored as coordinatorLayoutF, so that field and getRoot return the same object. An
 * instance is only built once all eleven references are non-null.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public final class FragmentDualLockChooseBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView chooseDualLockList;

  @NonNull
  public final TextView chooseDualLockPositiveButton;

  @NonNull
  public final RippleFrameLayout chooseDualLockPositiveContainer;

  @NonNull
  public final ProgressBar chooseDualLockProgressbar;

  @NonNull
  public final TextView chooseDualLockTitle;

  /**
   * An alias of rootView, filled by casting the root rather than by a child lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayoutF;

  @NonNull
  public final AppCompatImageView noDualLockImage;

  @NonNull
  public final TextView noDualLockText;

  /**
   * Declared as plain View, so any widget carrying this id satisfies the lookup.
   */
  @NonNull
  public final View registerDualLockLine;

  @NonNull
  public final TextView selectDualLockHouseTitle;

  private FragmentDualLockChooseBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView chooseDualLockList, @NonNull TextView chooseDualLockPositiveButton,
      @NonNull RippleFrameLayout chooseDualLockPositiveContainer,
      @NonNull ProgressBar chooseDualLockProgressbar, @NonNull TextView chooseDualLockTitle,
      @NonNull CoordinatorLayout coordinatorLayoutF,
      @NonNull AppCompatImageView noDualLockImage, @NonNull TextView noDualLockText,
      @NonNull View registerDualLockLine, @NonNull TextView selectDualLockHouseTitle) {
    this.rootView = rootView;
    this.chooseDualLockList = chooseDualLockList;
    this.chooseDualLockPositiveButton = chooseDualLockPositiveButton;
    this.chooseDualLockPositiveContainer = chooseDualLockPositiveContainer;
    this.chooseDualLockProgressbar = chooseDualLockProgressbar;
    this.chooseDualLockTitle = chooseDualLockTitle;
    this.coordinatorLayoutF = coordinatorLayoutF;
    this.noDualLockImage = noDualLockImage;
    this.noDualLockText = noDualLockText;
    this.registerDualLockLine = registerDualLockLine;
    this.selectDualLockHouseTitle = selectDualLockHouseTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDualLockChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // No container, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDualLockChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching and so returning the parent. The parent
    // still shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_dual_lock_choose, parent, false);
    // Calling with attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDualLockChooseBinding bind(@NonNull View rootView) {
    // On the first missing child, breaks out and reports that view's id.
    int id;
    // Each step writes id before searching. After a break, id names the child that was absent, and
    // the earliest one in this order wins if several are absent.
    missingId: {
      id = R.id.chooseDualLockList;
      RecyclerView chooseDualLockList = ViewBindings.findChildViewById(rootView, id);
      if (chooseDualLockList == null) {
        break missingId;
      }

      id = R.id.chooseDualLockPositiveButton;
      TextView chooseDualLockPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseDualLockPositiveButton == null) {
        break missingId;
      }

      id = R.id.chooseDualLockPositiveContainer;
      RippleFrameLayout chooseDualLockPositiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (chooseDualLockPositiveContainer == null) {
        break missingId;
      }

      id = R.id.chooseDualLockProgressbar;
      ProgressBar chooseDualLockProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (chooseDualLockProgressbar == null) {
        break missingId;
      }

      id = R.id.chooseDualLockTitle;
      TextView chooseDualLockTitle = ViewBindings.findChildViewById(rootView, id);
      if (chooseDualLockTitle == null) {
        break missingId;
      }

      // The cast comes after five lookups. So if chooseDualLockList is absent, the missing-view
      // exception is thrown first. A root that is not a CoordinatorLayout only throws
      // ClassCastException once the list, button, container, progress bar and title have all been
      // found.
      CoordinatorLayout coordinatorLayoutF = (CoordinatorLayout) rootView;

      id = R.id.noDualLockImage;
      AppCompatImageView noDualLockImage = ViewBindings.findChildViewById(rootView, id);
      if (noDualLockImage == null) {
        break missingId;
      }

      id = R.id.noDualLockText;
      TextView noDualLockText = ViewBindings.findChildViewById(rootView, id);
      if (noDualLockText == null) {
        break missingId;
      }

      id = R.id.registerDualLockLine;
      // Any View subtype passes here; only the id has to match.
      View registerDualLockLine = ViewBindings.findChildViewById(rootView, id);
      if (registerDualLockLine == null) {
        break missingId;
      }

      id = R.id.selectDualLockHouseTitle;
      TextView selectDualLockHouseTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectDualLockHouseTitle == null) {
        break missingId;
      }

      // The cast is repeated for rootView, so rootView and coordinatorLayoutF end up as the same
      // object.
      return new FragmentDualLockChooseBinding((CoordinatorLayout) rootView, chooseDualLockList,
          chooseDualLockPositiveButton, chooseDualLockPositiveContainer, chooseDualLockProgressbar,
          chooseDualLockTitle, coordinatorLayoutF, noDualLockImage, noDualLockText,
          registerDualLockLine, selectDualLockHouseTitle);
    }
    // Example: every child exists except noDualLockText, so id holds R.id.noDualLockText and its
    // full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
