/*
 * Connects a CredentialValidateActivity to its layout. The constructor looks up the credential
 * text, PIN entry, spinner and coordinator layout, then hooks the submit and resend containers to
 * onSubmitClicked and resendCode. unbind clears the four fields and detaches both click listeners.
 * It throws if called twice, and subclasses that override it must call it.
 */
package com.bradalia.luna.ui.firstRun;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.libextensions.PinEntryView;

public class CredentialValidateActivity_ViewBinding implements Unbinder {
  public CredentialValidateActivity target;

  /**
   * The click sources are held by the binding itself, so unbind can remove their listeners even
   * though the activity keeps no field for them.
   */
  public View submitButtonView;

  public View resendButtonView;

  @UiThread
  public CredentialValidateActivity_ViewBinding(final CredentialValidateActivity target,
                                                View source) {
    this.target = target;

    // Reused for both clickable containers; each found view is copied into its own field before
    // the variable is reassigned.
    View view;
    target.credentialField = Utils.findRequiredViewAsType(source, R.id.credential_validate_cred_field, "field 'credentialField'", TextView.class);
    target.pinView = Utils.findRequiredViewAsType(source, R.id.credential_validate_textfield, "field 'pinView'", PinEntryView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.credential_validate_spinner, "field 'spinner'", ProgressBar.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.credential_validate_submit_button_container, "method 'onSubmitClicked'");
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.credential_validate_resend_button_container, "method 'resendCode'");
    resendButtonView = view;
    // Debouncing is shared across listeners, so a submit tap and a resend tap in the same frame
    // let only the first one through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resendCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CredentialValidateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.credentialField = null;
    target.pinView = null;
    target.spinner = null;
    target.coordinatorLayout = null;

    // Removing the listeners stops the containers from keeping the anonymous listeners, and
    // through them the activity, reachable.
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    resendButtonView.setOnClickListener(null);
    resendButtonView = null;
  }
}
