/*
 * Binds the forgot-password activity's views. The constructor finds the spinner and back button
 * under the given root, stores the spinner on the activity and routes back-button clicks to
 * onActionBarBack. unbind reverses all of this and may run only once.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
    public ForgotPasswordActivity target;

    public View backButtonView;

    @UiThread
    public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target) {
        // With no root given, lookups search the activity window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, final View source) {
        this.target = target;

        View view;
        target.spinner = Utils.findRequiredViewAsType(source, R.id.forgot_pass_flow_spinner, "field 'spinner'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.forgot_pass_flow_back_button_ripple, "method 'onActionBarBack'");
        backButtonView = view;
        // The debouncing listener drops rapid repeat taps, so one double tap does not call
        // onActionBarBack twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.onActionBarBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        final ForgotPasswordActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinner = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
