/*
 * Second step of the forgot-password flow. It shows where the code went, takes the code (typed, or
 * read from an SMS in phone mode) and checks it through CredentialValidateActivity's shared
 * helpers. On success the chain validates the code, loads the current user, signs that user in and
 * opens the keychain. On any failure it clears the code field and shows the wrong-code message.
 * Mode and value arrive only through the arguments set by newInstance.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.IncomingSMSRetriever;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.firstRun.CredentialValidateActivity;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.material.snackbar.Snackbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The code sent to the account's phone number or e-mail address (an SMS with it fills it in). The
 * right code signs in the account that holds it, as CredentialValidateActivity does after a
 * password, and the keychain opens.
 */
public class IdentifierValidationFragment extends BaseFragment {
    static final String ARG_MODE = "mode";
    static final String ARG_VALUE = "value";

    public IncomingSMSRetriever smsRetriever;

    EditText codeField;
    TextView identifierField;
    ProgressBar spinner;
    TextView messagingText;
    CoordinatorLayout coordinatorLayout;

    Unbinder unbinder;
    ValidationMode mode;
    String value;

    static IdentifierValidationFragment newInstance(ValidationMode mode, String value) {
        IdentifierValidationFragment fragment = new IdentifierValidationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);
        args.putString(ARG_VALUE, value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection fills smsRetriever, which the SMS read below needs, so it must come first.
        Injector.get().inject(this);
        View view = inflater.inflate(R.layout.fragment_identifier_validation, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Read from the arguments on every view creation, so both are set before submitCode or
        // resendCode can run.
        mode = (ValidationMode) requireArguments().getSerializable(ARG_MODE);
        value = requireArguments().getString(ARG_VALUE);
        identifierField.setText(value);
        messagingText.setText(mode == ValidationMode.PHONE ? R.string.forgot_password_code_sent_phone : R.string.forgot_password_code_sent_email);
        // Only a phone gets an SMS. The callback fills the field and submits at once, with no tap
        // needed.
        if (mode == ValidationMode.PHONE) {
            CredentialValidateActivity.readSmsCode(smsRetriever, requireContext(), getViewLifecycleOwner(), code -> {
                codeField.setText(code);
                submitCode();
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void submitCode() {
        spinner.setVisibility(View.VISIBLE);
        // The three steps run in order on the io scheduler, and each starts only if the one before
        // it succeeded. The user ID comes from the server's current user, not from the typed
        // value.
        CredentialValidateActivity.validate(mode, value, codeField.getText().toString())
                // the check signed in the account that holds the phone number or address
                .flatMap(valid -> AugustAPIClient.getCurrentUser())
                .flatMap(user -> CredentialValidateActivity.signIn(requireActivity(), user.getUserID()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(getViewLifecycleOwner()))
                .subscribe(synced -> CredentialValidateActivity.openKeychain(requireActivity()), error -> {
                    // The spinner is hidden only on failure. Whichever step failed, the user sees
                    // the wrong-code message and an empty field to type into again.
                    spinner.setVisibility(View.GONE);
                    codeField.setText("");
                    Snackbar.make(coordinatorLayout, R.string.credential_validate_wrong_code, Snackbar.LENGTH_LONG).show();
                });
    }

    void resendCode() {
        // Reuses CredentialValidateActivity's resend and passes it this view's lifecycle owner and
        // coordinator layout.
        CredentialValidateActivity.resendCode(getViewLifecycleOwner(), coordinatorLayout, mode, value);
    }
}
