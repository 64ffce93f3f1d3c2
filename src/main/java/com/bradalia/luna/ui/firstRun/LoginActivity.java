/*
 * Signs a user in with a password, has the server send a validation code, then opens
 * CredentialValidateActivity with the user ID from the login response. The mode field picks phone
 * or e-mail: showMode swaps the visible input, credential reads the matching one, and signIn uses
 * it to tag the login. phoneNumber and sendCode are static, so IdentifierCollectFragment builds
 * numbers and requests codes the same way. The views must be bound before any listener or showMode
 * call touches them.
 */
package com.bradalia.luna.ui.firstRun;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.ForgotPasswordActivity;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.ValidationMode;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.phone.CountryPicker;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import butterknife.ButterKnife;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign in with a phone number or e-mail address and a password. The server then sends a code to
 * that phone or address, which CredentialValidateActivity checks.
 */
public class LoginActivity extends BaseActivity {
    public BrandedUrlCreator brandedUrlCreator;

    CoordinatorLayout coordinatorLayout;
    LinearLayout countryCodeButton;
    TextView countryCodeValueField;
    LinearLayout phoneContainer;
    EditText phoneNumberField;
    TextView switchMode;
    TextInputLayout emailContainer;
    TextInputEditText emailField;
    TextInputLayout passwordContainer;
    TextInputEditText passwordField;
    ProgressBar spinner;

    ValidationMode mode = ValidationMode.PHONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView because it looks the views up in the
        // inflated layout, and every listener below uses the bound fields.
        Injector.get().inject(this);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        switchMode.setOnClickListener(v -> showMode(mode == ValidationMode.PHONE ? ValidationMode.EMAIL : ValidationMode.PHONE));
        // The callback replaces the country code text with the chosen country's prefix, and
        // phoneNumber later reads that text as it is.
        countryCodeButton.setOnClickListener(v -> CountryPicker.ofAllCountries(this,
                country -> countryCodeValueField.setText(AugustUtils.getPrefixCodeForCountryCode(country.getCode())))
                .show(getSupportFragmentManager(), "COUNTRY_PICKER"));
        showMode(ValidationMode.PHONE);
    }

    void showMode(ValidationMode mode) {
        this.mode = mode;
        phoneContainer.setVisibility(mode == ValidationMode.PHONE ? View.VISIBLE : View.GONE);
        emailContainer.setVisibility(mode == ValidationMode.EMAIL ? View.VISIBLE : View.GONE);
        // The label names the other mode, which is the one a tap switches to.
        switchMode.setText(mode == ValidationMode.PHONE ? R.string.login_use_email : R.string.login_use_phone);
    }

    void onPhoneChanged(Editable phone) {
        // signIn sets only one error, the password-required one, so clearing it is enough when the
        // phone number is edited.
        passwordContainer.setError(null);
    }

    void onEmailChanged() {
        emailContainer.setError(null);
        passwordContainer.setError(null);
    }

    /** The phone number with its country code, or the e-mail address, as typed. */
    String credential() {
        return mode == ValidationMode.PHONE ? phoneNumber(countryCodeValueField, phoneNumberField) : emailField.getText().toString().trim();
    }

    /** The typed phone number's digits after its country code. */
    public static String phoneNumber(TextView countryCodeField, TextView numberField) {
        // Only the number field loses its non-digits, while the country code text is kept as it
        // is. Example: code "+44" and number "7700 900-123" give "+447700900123".
        return countryCodeField.getText().toString() + numberField.getText().toString().replaceAll("[^0-9]", "");
    }

    void signIn() {
        // Captured once, so a mode switch while the request is in flight cannot change what the
        // callbacks pass on.
        final ValidationMode mode = this.mode;
        String value = credential();
        String password = String.valueOf(passwordField.getText());
        // Only the password is checked before the request. The credential goes to the server as
        // typed.
        if (TextUtils.isEmpty(password)) {
            passwordContainer.setError(getString(R.string.login_password_required));
            return;
        }
        spinner.setVisibility(View.VISIBLE);
        String kind = mode == ValidationMode.PHONE ? "phone:" : "email:";
        // Login and code sending run as one chain, and the code is requested only after login
        // succeeds. The send result is discarded and the session's userId is what comes out. A
        // failure at either step reaches the same error handler, so both show login_failed.
        AugustAPIClient.login(kind + value, password)
                .flatMap(session -> sendCode(mode, value).map(sent -> session.get("userId").getAsString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(userId -> {
                    spinner.setVisibility(View.GONE);
                    startActivity(CredentialValidateActivity.createIntent(this, mode, value, userId));
                }, error -> {
                    spinner.setVisibility(View.GONE);
                    Snackbar.make(coordinatorLayout, R.string.login_failed, Snackbar.LENGTH_LONG).show();
                });
    }

    /** Asks the server to send a validation code to the phone or e-mail address. */
    public static Single<?> sendCode(ValidationMode mode, String value) {
        // Neither caller uses the emitted value; only success or failure matters.
        return mode == ValidationMode.PHONE ? AugustAPIClient.sendPhoneValidation(value) : AugustAPIClient.sendValidationEmail(value);
    }

    void startForgotPasswordActivity() {
        startActivity(ForgotPasswordActivity.createIntent(this, ValidationMode.PHONE));
    }

    void startLostPhoneFlow() {
        startActivity(ForgotPasswordActivity.createIntent(this, ValidationMode.EMAIL));
    }
}
