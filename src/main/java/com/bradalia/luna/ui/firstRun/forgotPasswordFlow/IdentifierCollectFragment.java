/*
 * First step of the forgot-password flow. It collects a phone number or e-mail address and asks
 * the server, through LoginActivity.sendCode, to send a code to it. On success it calls the host's
 * showValidation with the same mode and value, so the host must be a ForgotPasswordActivity. The
 * mode comes from the fragment arguments the first time and from the mode field afterwards, so a
 * switch the user made survives the view being rebuilt.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.firstRun.LoginActivity;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.phone.CountryPicker;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.material.snackbar.Snackbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The phone number (with its country code) or e-mail address of the account, which a code is sent
 * to; then ForgotPasswordActivity goes on to that code.
 */
public class IdentifierCollectFragment extends BaseFragment {
    static final String ARG_MODE = "mode";

    RelativeLayout phoneContainer;
    EditText phoneNumberField;
    LinearLayout countryPicker;
    TextView countryCodeField;
    TextView messageField;
    EditText emailField;
    TextView switchModeText;
    TextView emailInsteadExplanationText;
    ProgressBar spinner;
    CoordinatorLayout coordinatorLayout;
    ImageView dropdownIcon;

    Unbinder unbinder;
    ValidationMode mode;

    /**
     * The mode goes in the arguments so that a recreated fragment can read it again in
     * onCreateView.
     */
    static IdentifierCollectFragment newInstance(ValidationMode mode) {
        IdentifierCollectFragment fragment = new IdentifierCollectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_identifier_collect, container, false);
        unbinder = ButterKnife.bind(this, view);
        countryPicker.setOnClickListener(v -> CountryPicker.ofAllCountries(requireContext(),
                country -> countryCodeField.setText(AugustUtils.getPrefixCodeForCountryCode(country.getCode())))
                .show(getChildFragmentManager(), "COUNTRY_PICKER"));
        // A rebuilt view keeps the mode the user switched to, for example after pressing back on
        // the validation screen. The arguments supply the mode only while the field is still null,
        // which happens on first creation or when a new instance is restored.
        showMode(mode != null ? mode : (ValidationMode) requireArguments().getSerializable(ARG_MODE));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views, since the fragment instance outlives its view while it is on
        // the back stack.
        unbinder.unbind();
    }

    void showMode(ValidationMode mode) {
        this.mode = mode;
        boolean phone = mode == ValidationMode.PHONE;
        phoneContainer.setVisibility(phone ? View.VISIBLE : View.GONE);
        emailField.setVisibility(phone ? View.GONE : View.VISIBLE);
        // The explanation about using e-mail instead is shown only in phone mode.
        emailInsteadExplanationText.setVisibility(phone ? View.VISIBLE : View.GONE);
        messageField.setText(phone ? R.string.forgot_password_phone_prompt : R.string.forgot_password_email_prompt);
        switchModeText.setText(phone ? R.string.login_use_email : R.string.login_use_phone);
    }

    void switchForgotPasswordMode() {
        showMode(mode == ValidationMode.PHONE ? ValidationMode.EMAIL : ValidationMode.PHONE);
    }

    /** Sends the code to the phone number or e-mail address shown. */
    void validatePhone() {
        ValidationMode mode = this.mode;
        // Builds the value the same way LoginActivity does, so "+44" with "7700 900-123" becomes
        // "+447700900123" here too.
        String value = mode == ValidationMode.PHONE ? LoginActivity.phoneNumber(countryCodeField, phoneNumberField) : emailField.getText().toString().trim();
        spinner.setVisibility(View.VISIBLE);
        // The subscription is tied to the view lifecycle. If the view is destroyed first, neither
        // callback runs and no navigation follows. Any failure shows the generic login_failed
        // message.
        LoginActivity.sendCode(mode, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(getViewLifecycleOwner()))
                .subscribe(sent -> {
                    spinner.setVisibility(View.GONE);
                    ((ForgotPasswordActivity) requireActivity()).showValidation(mode, value);
                }, error -> {
                    spinner.setVisibility(View.GONE);
                    Snackbar.make(coordinatorLayout, R.string.login_failed, Snackbar.LENGTH_LONG).show();
                });
    }
}
