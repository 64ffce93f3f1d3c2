/*
 * Binds the door-sense management dialog, storing the body text and header as fragment fields.
 * Three option buttons and the header back control each get a click listener that calls the
 * fragment's positive, neutral, negative or close handler. Each clickable view is also held in a
 * View field of this class so unbind can detach its listener after the fragment's own fields are
 * nulled. unbind must run once; a second call throws.
 */
package com.bradalia.luna.ui.settings.lock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ManageDoorSenseDialogFragment_ViewBinding implements Unbinder {
  public ManageDoorSenseDialogFragment target;

  public View posButtonView;

  public View neutralButtonView;

  public View negativeButtonView;

  public View backButtonView;

  @UiThread
  public ManageDoorSenseDialogFragment_ViewBinding(ManageDoorSenseDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.bodyText = Utils.findRequiredViewAsType(source, R.id.doorstate_manage_button_body, "field 'bodyText'", TextView.class);
    // Each button goes through the same two steps: an untyped lookup, then castView to
    // FrameLayout, so a view of another type at this id throws with the quoted field name.
    view = Utils.findRequiredView(source, R.id.doorstate_manage_button_pos, "field 'posButton' and method 'onPosButtonClicked'");
    target.posButton = Utils.castView(view, R.id.doorstate_manage_button_pos, "field 'posButton'", FrameLayout.class);
    posButtonView = view;
    // Debounced: taps that arrive before the listener re-enables itself on the main thread are
    // ignored, so a double tap calls onPosButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPosButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.doorstate_manage_button_neutral, "field 'neutralButton' and method 'onNeutralButtonClicked'");
    target.neutralButton = Utils.castView(view, R.id.doorstate_manage_button_neutral, "field 'neutralButton'", FrameLayout.class);
    neutralButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNeutralButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.doorstate_manage_button_negative, "field 'negativeButton' and method 'onNegativeButtonClicked'");
    target.negativeButton = Utils.castView(view, R.id.doorstate_manage_button_negative, "field 'negativeButton'", FrameLayout.class);
    negativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNegativeButtonClicked();
      }
    });
    // Typed as AppCompatTextView, so the layout must provide that class or a subclass at this id.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'header'", AppCompatTextView.class);
    // The back control calls onClose rather than onBackPressed and has no fragment field;
    // backButtonView is the only reference kept to it.
    view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onClose'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageDoorSenseDialogFragment target = this.target;
    // Guards against a second unbind, which would otherwise fail with a NullPointerException on
    // the view fields nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.bodyText = null;
    target.posButton = null;
    target.neutralButton = null;
    target.negativeButton = null;
    target.header = null;

    // Clearing the listeners removes the views' references to listeners that capture the fragment.
    posButtonView.setOnClickListener(null);
    posButtonView = null;
    neutralButtonView.setOnClickListener(null);
    neutralButtonView = null;
    negativeButtonView.setOnClickListener(null);
    negativeButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
