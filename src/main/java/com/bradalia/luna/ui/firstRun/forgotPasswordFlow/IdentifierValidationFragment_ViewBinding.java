/*
 * Connects an IdentifierValidationFragment to its layout. The constructor finds each required view
 * under source, assigns five fields on the fragment and wires the resend and continue buttons to
 * resendCode and submitCode. The two button views are kept so unbind can detach their listeners,
 * and unbind clears every field it set and throws if called twice.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class IdentifierValidationFragment_ViewBinding implements Unbinder {
    public IdentifierValidationFragment target;

    public View continueButtonView;

    public View resendCodeButtonView;

    /**
     * There is no single-argument form here, so the caller must pass the fragment's inflated root
     * view.
     */
    @UiThread
    public IdentifierValidationFragment_ViewBinding(final IdentifierValidationFragment target, final View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
        // names the field or method in that error.
        target.codeField = Utils.findRequiredViewAsType(source, R.id.signup_flow_enter_email_code_field, "field 'codeField'", EditText.class);
        target.identifierField = Utils.findRequiredViewAsType(source, R.id.signup_flow_email_value, "field 'identifierField'", TextView.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.signup_flow_email_validate_spinner, "field 'spinner'", ProgressBar.class);
        target.messagingText = Utils.findRequiredViewAsType(source, R.id.signup_flow_mobile_number_sent_code, "field 'messagingText'", TextView.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
        view = Utils.findRequiredView(source, R.id.signup_flow_resend_email_code_button, "method 'resendCode'");
        resendCodeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.resendCode();
            }
        });
        // The local view variable is reused for the second button, which is why each button is
        // first saved to its own field.
        view = Utils.findRequiredView(source, R.id.signup_flow_validate_email_code_continue_button, "method 'submitCode'");
        continueButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.submitCode();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        final IdentifierValidationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.codeField = null;
        target.identifierField = null;
        target.spinner = null;
        target.messagingText = null;
        target.coordinatorLayout = null;

        // Listeners are removed before the references are dropped, so the buttons no longer call
        // into the unbound fragment.
        resendCodeButtonView.setOnClickListener(null);
        resendCodeButtonView = null;
        continueButtonView.setOnClickListener(null);
        continueButtonView = null;
    }
}
