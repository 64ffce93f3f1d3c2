/*
 * Connects an EulaFragment to the views of a supplied layout. The constructor looks up six
 * required views, assigns them to the fragment's fields, and routes clicks on the agree container
 * to userAgreesToMyTerms. The container is kept in agreeContainerView so that unbind can detach
 * its listener. unbind clears every field the constructor set, and a second call throws
 * IllegalStateException.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class EulaFragment_ViewBinding implements Unbinder {
  public EulaFragment target;

  /**
   * Held only so unbind can remove the click listener; the fragment has no field of its own for
   * this view.
   */
  public View agreeContainerView;

  @UiThread
  public EulaFragment_ViewBinding(final EulaFragment target, View source) {
    this.target = target;

    View view;
    target.background = Utils.findRequiredViewAsType(source, R.id.signup_flow_eula_background, "field 'background'", ImageView.class);
    target.privacyPolicyTextView = Utils.findRequiredViewAsType(source, R.id.eula_privacy_policy, "field 'privacyPolicyTextView'", TextView.class);
    target.termsOfServiceTextView = Utils.findRequiredViewAsType(source, R.id.eula_terms_of_service, "field 'termsOfServiceTextView'", TextView.class);
    target.licenseAgreementTextView = Utils.findRequiredViewAsType(source, R.id.eula_license_agreement, "field 'licenseAgreementTextView'", TextView.class);
    target.headerMessage = Utils.findRequiredViewAsType(source, R.id.eula_header_textview, "field 'headerMessage'", TextView.class);
    target.bodyMessage = Utils.findRequiredViewAsType(source, R.id.eula_body_textview, "field 'bodyMessage'", TextView.class);
    // Looked up as a plain View because only its click is needed; the description string names the
    // method in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.signup_flow_eula_agree_container, "method 'userAgreesToMyTerms'");
    agreeContainerView = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap does not call
    // userAgreesToMyTerms twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreesToMyTerms();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EulaFragment target = this.target;
    // A null target means unbind already ran; the field is cleared before the views so the binding
    // reads as released from here on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.privacyPolicyTextView = null;
    target.termsOfServiceTextView = null;
    target.licenseAgreementTextView = null;
    target.headerMessage = null;
    target.bodyMessage = null;

    agreeContainerView.setOnClickListener(null);
    agreeContainerView = null;
  }
}
