/*
 * Wires the forgot-password identifier screen's views into an IdentifierCollectFragment. The
 * constructor looks up each required view in the given root and stores it on the fragment's
 * fields. It also attaches debounced click listeners that call switchForgotPasswordMode and
 * validatePhone. unbind reverses this by nulling the fragment's view fields and detaching both
 * listeners; it must run once, after the constructor, and a second call throws. The two View
 * fields keep the clickable views so unbind can still reach them after the fragment's fields are
 * cleared.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class IdentifierCollectFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; nulling it there is how a second unbind is detected.
     */
    public IdentifierCollectFragment target;

    public View switchModeView;

    public View phoneContinueView;

    /**
     * Must run on the UI thread with a source that already contains every id below. A missing id,
     * or a view of the wrong class, makes the lookup throw IllegalStateException, and the quoted
     * description names the field or method in the message.
     */
    @UiThread
    public IdentifierCollectFragment_ViewBinding(final IdentifierCollectFragment target, View source) {
        this.target = target;

        target.phoneContainer = Utils.findRequiredViewAsType(source, R.id.signup_flow_phone_container, "field 'phoneContainer'", RelativeLayout.class);
        target.phoneNumberField = Utils.findRequiredViewAsType(source, R.id.signup_flow_phone_container_phone_entry, "field 'phoneNumberField'", EditText.class);
        target.countryPicker = Utils.findRequiredViewAsType(source, R.id.signup_flow_phone_container_country_code_container, "field 'countryPicker'", LinearLayout.class);
        target.countryCodeField = Utils.findRequiredViewAsType(source, R.id.signup_flow_phone_container_country_code_text, "field 'countryCodeField'", TextView.class);
        target.messageField = Utils.findRequiredViewAsType(source, R.id.signup_flow_mobile_number_prompt, "field 'messageField'", TextView.class);
        target.emailField = Utils.findRequiredViewAsType(source, R.id.signup_flow_email_entry, "field 'emailField'", EditText.class);
        // Looked up once as a plain View, so the same object serves both the switchModeText field
        // and the click listener and can be kept for unbind.
        switchModeView =
                Utils.findRequiredView(source, R.id.signup_flow_switch_mode, "field 'switchModeText' and method 'switchForgotPasswordMode'");
        target.switchModeText = Utils.castView(switchModeView, R.id.signup_flow_switch_mode, "field 'switchModeText'", TextView.class);
        // Debouncing drops further clicks until a posted re-enable runs, so a quick double tap
        // calls switchForgotPasswordMode only once.
        switchModeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchForgotPasswordMode();
            }
        });
        target.emailInsteadExplanationText =
                Utils.findRequiredViewAsType(source, R.id.signup_flow_email_instead_explanation, "field 'emailInsteadExplanationText'", TextView.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.identifier_collect_spinner, "field 'spinner'", ProgressBar.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.dropdownIcon = Utils.findRequiredViewAsType(source, R.id.signup_flow_dropdown_icon, "field 'dropdownIcon'", ImageView.class);
        // Only a click target; no fragment field holds it, so this binding's own field is the only
        // handle unbind has.
        phoneContinueView = Utils.findRequiredView(source, R.id.signup_flow_phone_collection_continue, "method 'validatePhone'");
        phoneContinueView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.validatePhone();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the fragment's fields can still be cleared after this.target is
        // nulled.
        IdentifierCollectFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.phoneContainer = null;
        target.phoneNumberField = null;
        target.countryPicker = null;
        target.countryCodeField = null;
        target.messageField = null;
        target.emailField = null;
        target.switchModeText = null;
        target.emailInsteadExplanationText = null;
        target.spinner = null;
        target.coordinatorLayout = null;
        target.dropdownIcon = null;

        // The listeners capture the constructor's target, not this.target, so detaching them is
        // what stops these views from keeping the fragment reachable.
        switchModeView.setOnClickListener(null);
        switchModeView = null;
        phoneContinueView.setOnClickListener(null);
        phoneContinueView = null;
    }
}
