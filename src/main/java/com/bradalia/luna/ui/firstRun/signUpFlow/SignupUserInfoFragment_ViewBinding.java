/*
 * Connects the sign-up user-info form to a SignupUserInfoFragment by storing the name, email,
 * password and phone inputs and their layouts on the fragment. Editor actions from the password
 * and phone fields go to onEditAction, and each text change in those fields goes to onPasswordEdit
 * or onPhoneNumberEdit. Debounced clicks on the country-code container and the next button go to
 * onCountryCodeClick and validate. Three colors are also read from the source's context into int
 * fields. unbind undoes each attachment, and it needs the watcher and view fields kept here to do
 * so.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.textfield.TextInputLayout;

public class SignupUserInfoFragment_ViewBinding implements Unbinder {
    public SignupUserInfoFragment target;

    /**
     * Kept so unbind can detach the editor action listener and the watcher after
     * target.passwordView is nulled.
     */
    public View passwordEntryView;

    /**
     * Held as the exact instance that was added, because removeTextChangedListener removes only
     * that same object.
     */
    public TextWatcher passwordWatcher;

    public View phoneEntryView;

    public TextWatcher phoneNumberWatcher;

    public View countryCodeContainerView;

    public View nextView;

    /**
     * Every id below is required; a missing one, or a view of the wrong class, throws
     * IllegalStateException with the quoted description in its message.
     */
    @UiThread
    public SignupUserInfoFragment_ViewBinding(final SignupUserInfoFragment target, View source) {
        this.target = target;

        target.firstNameInputLayout =
                Utils.findRequiredViewAsType(source, R.id.signup_userinfo_firstname, "field 'firstNameInputLayout'", TextInputLayout.class);
        target.firstNameView = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_firstname_inner, "field 'firstNameView'",
                EditText.class);
        target.lastNameInputLayout =
                Utils.findRequiredViewAsType(source, R.id.signup_userinfo_lastname, "field 'lastNameInputLayout'", TextInputLayout.class);
        target.lastNameView = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_lastname_inner, "field 'lastNameView'", EditText.class);
        target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_email, "field 'emailInputLayout'", TextInputLayout.class);
        target.emailView = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_email_inner, "field 'emailView'", EditText.class);
        target.passwordInputLayout =
                Utils.findRequiredViewAsType(source, R.id.signup_userinfo_password_container, "field 'passwordInputLayout'", TextInputLayout.class);
        // Reused as the cast target for both text fields when their watchers are attached.
        TextView view;
        passwordEntryView =
                Utils.findRequiredView(source, R.id.signup_userinfo_password, "field 'passwordView', method 'onEditAction', and method 'onPasswordEdit'");
        target.passwordView = Utils.castView(passwordEntryView, R.id.signup_userinfo_password, "field 'passwordView'", EditText.class);
        ((TextView) passwordEntryView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.onEditAction(p1);
            }
        });
        // Only afterTextChanged does anything; the other two callbacks are empty, so the fragment
        // sees each edit once, with the text after the change.
        passwordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
                // castParam casts the Editable to CharSequence; since Editable extends
                // CharSequence, this step cannot fail.
                target.onPasswordEdit(Utils.castParam(p0, "afterTextChanged", 0, "onPasswordEdit", 0, CharSequence.class));
            }
        };
        view = ((TextView) passwordEntryView);
        view.addTextChangedListener(passwordWatcher);
        target.passwordStrengthContainer = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_password_strength_container, "field 'passwordStrengthContainer'", ViewGroup.class);
        target.passwordStrengthColor = Utils.findRequiredView(source, R.id.signup_userinfo_password_strength_color, "field 'passwordStrengthColor'");
        target.countryCodeField = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_phone_container_country_code_text, "field 'countryCodeField'", TextView.class);
        phoneEntryView =
                Utils.findRequiredView(source, R.id.signup_userinfo_phone_container_phone_entry, "field 'phoneNumberField', method 'onEditAction', and method 'onPhoneNumberEdit'");
        // Same lookup-then-cast pattern as the password field, with the same onEditAction handler,
        // so both fields share one editor action policy.
        target.phoneNumberField = Utils.castView(phoneEntryView, R.id.signup_userinfo_phone_container_phone_entry, "field 'phoneNumberField'", EditText.class);
        ((TextView) phoneEntryView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.onEditAction(p1);
            }
        });
        phoneNumberWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
                // Passes the Editable as is, unlike the password watcher, which casts it first.
                target.onPhoneNumberEdit(p0);
            }
        };
        view = ((TextView) phoneEntryView);
        view.addTextChangedListener(phoneNumberWatcher);
        target.eulaText = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_eula, "field 'eulaText'", TextView.class);
        target.dropdownIcon = Utils.findRequiredViewAsType(source, R.id.signup_userinfo_country_code_icon, "field 'dropdownIcon'", ImageView.class);
        // Only a click target, stored here and not on the fragment.
        countryCodeContainerView =
                Utils.findRequiredView(source, R.id.signup_userinfo_phone_container_country_code_container, "method 'onCountryCodeClick'");
        countryCodeContainerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCountryCodeClick();
            }
        });
        // validate receives the tapped next view.
        nextView = Utils.findRequiredView(source, R.id.signup_userinfo_next, "method 'validate'");
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.validate(p0);
            }
        });

        // Colors are resolved once at bind time from the source's context; unbind leaves these
        // ints in place, since they hold no view.
        Context context = source.getContext();
        target.augRedColor = context.getColor(R.color.aug_red);
        target.augGreenColor = context.getColor(R.color.aug_green);
        target.augOrangeColor = context.getColor(R.color.flush_orange);
    }

    @Override
    @CallSuper
    public void unbind() {
        SignupUserInfoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled before the fields so that a second call throws above.
        this.target = null;

        target.firstNameInputLayout = null;
        target.firstNameView = null;
        target.lastNameInputLayout = null;
        target.lastNameView = null;
        target.emailInputLayout = null;
        target.emailView = null;
        target.passwordInputLayout = null;
        target.passwordView = null;
        target.passwordStrengthContainer = null;
        target.passwordStrengthColor = null;
        target.countryCodeField = null;
        target.phoneNumberField = null;
        target.eulaText = null;
        target.dropdownIcon = null;

        ((TextView) passwordEntryView).setOnEditorActionListener(null);
        ((TextView) passwordEntryView).removeTextChangedListener(passwordWatcher);
        // Removal must use the same watcher object, so this field is cleared only after the
        // listener is removed.
        passwordWatcher = null;
        passwordEntryView = null;
        ((TextView) phoneEntryView).setOnEditorActionListener(null);
        ((TextView) phoneEntryView).removeTextChangedListener(phoneNumberWatcher);
        phoneNumberWatcher = null;
        phoneEntryView = null;
        // The debounced click listeners also capture the fragment, so they are detached as well.
        countryCodeContainerView.setOnClickListener(null);
        countryCodeContainerView = null;
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
