/*
 * Binds a SelectPinOnlyContactFragment's title, name-entry container, first and last name fields,
 * continue button and coordinator layout, and sends debounced clicks on the continue button to
 * continueClick. unbind nulls each of these fields on the fragment. It then detaches the click
 * listener through the binding's own reference to the button. A second call throws because target
 * is already null.
 */
package com.bradalia.luna.ui.settings.entrycode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class SelectPinOnlyContactFragment_ViewBinding implements Unbinder {
  public SelectPinOnlyContactFragment target;

  /**
   * Kept apart from target.continueButton, which unbind nulls before it removes this view's
   * listener.
   */
  public View continueButtonView;

  @UiThread
  public SelectPinOnlyContactFragment_ViewBinding(final SelectPinOnlyContactFragment target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.select_contact_title_message, "field 'title'", TextView.class);
    // Typed as ViewGroup, so any container view under this id satisfies the lookup.
    target.collectNameContainer = Utils.findRequiredViewAsType(source, R.id.select_contact_collect_name_container, "field 'collectNameContainer'", ViewGroup.class);
    // Both name fields must be present somewhere in source; if either is missing, the constructor
    // throws.
    target.firstNameField = Utils.findRequiredViewAsType(source, R.id.user_name_first_name_field, "field 'firstNameField'", EditText.class);
    target.lastNameField = Utils.findRequiredViewAsType(source, R.id.user_name_last_name_field, "field 'lastNameField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.pin_code_continue, "field 'continueButton' and method 'continueClick'");
    target.continueButton = Utils.castView(view, R.id.pin_code_continue, "field 'continueButton'", TextView.class);
    continueButtonView = view;
    // continueClick takes no argument, so the clicked view is discarded.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueClick();
      }
    });
    // The last lookup runs after the listener is attached, so if it throws, the listener is
    // already set on the continue button.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPinOnlyContactFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.collectNameContainer = null;
    target.firstNameField = null;
    target.lastNameField = null;
    target.continueButton = null;
    target.coordinatorLayout = null;

    // Removing the listener releases the anonymous class's captured target, so the button no
    // longer keeps the fragment reachable.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
