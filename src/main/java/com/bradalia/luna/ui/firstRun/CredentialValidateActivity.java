/*
 * Checks a sign-in verification code. onCreate reads the mode and the phone number or e-mail
 * address from the intent and, in phone mode, listens for an SMS whose code fills the pin view and
 * submits it. onSubmitClicked chains validate and signIn on the IO scheduler and opens the
 * keychain on success. The static helpers take the activity or lifecycle owner as arguments
 * instead of using this instance's fields.
 */
package com.bradalia.luna.ui.firstRun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.libextensions.PinEntryView;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.IncomingSMSRetriever;
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.ValidationMode;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.material.snackbar.Snackbar;

import butterknife.ButterKnife;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The code the server sent by SMS or e-mail after sign-in. A correct code makes the user the
 * current one; the houses are synced and the keychain opens. An SMS with the code fills it in.
 */
public class CredentialValidateActivity extends BaseActivity {
    /**
     * Static, as the static readSmsCode logs through it.
     */
    static final Logger LOG = LoggerFactory.getLogger(CredentialValidateActivity.class);
    static final String EXTRA_MODE = "credential.mode";
    static final String EXTRA_VALUE = "credential.value";
    static final String EXTRA_USER_ID = "credential.userId";

    /**
     * Set by the injector in onCreate, which must run before the SMS listener starts.
     */
    public IncomingSMSRetriever smsRetriever;

    TextView credentialField;
    PinEntryView pinView;
    ProgressBar spinner;
    CoordinatorLayout coordinatorLayout;

    ValidationMode mode;
    String value;

    public static Intent createIntent(Context context, ValidationMode mode, String value, String userId) {
        return new Intent(context, CredentialValidateActivity.class)
                .putExtra(EXTRA_MODE, mode).putExtra(EXTRA_VALUE, value).putExtra(EXTRA_USER_ID, userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
        setContentView(R.layout.activity_credential_validate);
        ButterKnife.bind(this);
        mode = (ValidationMode) getIntent().getSerializableExtra(EXTRA_MODE);
        value = getIntent().getStringExtra(EXTRA_VALUE);
        credentialField.setText(value);
        // Only phone mode listens for an SMS; an arriving code is submitted without a tap.
        if (mode == ValidationMode.PHONE) {
            readSmsCode(smsRetriever, this, this, code -> {
                pinView.setText(code);
                onSubmitClicked();
            });
        }
    }

    /** Hands on the code read from an incoming SMS, while the owner lives. */
    public static void readSmsCode(IncomingSMSRetriever smsRetriever, Context context, LifecycleOwner owner, Consumer<String> onCode) {
        // Results move to the main thread because the callback writes to views; autoDispose ends
        // the listening with the owner's lifecycle, and a failing retriever is only logged.
        smsRetriever.observeSmsReceiver(context)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(owner))
                .subscribe(onCode, error -> LOG.warn("No SMS retriever: {}", error.toString()));
    }

    void onSubmitClicked() {
        String code = String.valueOf(pinView.getText());
        spinner.setVisibility(View.VISIBLE);
        // Validation runs first and sign-in only after it succeeds; subscribeOn puts both on an IO
        // thread, including the database sync.
        validate(mode, value, code)
                .flatMap(valid -> signIn(this, getIntent().getStringExtra(EXTRA_USER_ID)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(synced -> openKeychain(this), error -> {
                    // Any failure in the chain hides the spinner and clears the pin so the code
                    // can be typed again; sync failures never get here, as signIn turns them into
                    // 0.
                    spinner.setVisibility(View.GONE);
                    pinView.setText("");
                    Snackbar.make(coordinatorLayout, R.string.credential_validate_wrong_code, Snackbar.LENGTH_LONG).show();
                });
    }

    /** Checks the code sent to the phone number or e-mail address. */
    public static Single<AugustAPIClient.ValidationResponse> validate(ValidationMode mode, String value, String code) {
        // Any mode other than PHONE is checked as an e-mail address.
        return mode == ValidationMode.PHONE ? AugustAPIClient.validatePhone(value, code) : AugustAPIClient.validateEmail(value, code);
    }

    /** Makes the user the current one and syncs the houses. */
    public static Single<Integer> signIn(FragmentActivity activity, String userId) {
        User.setCurrentUser(new User(userId));
        // offline, the keychain shows what is stored
        return DatabaseSyncService.performSync(activity.getLifecycle(), activity, DatabaseSyncService.SYNC_ALL).onErrorReturnItem(0);
    }

    /** Opens the keychain in place of the sign-in screens. */
    public static void openKeychain(Activity activity) {
        // NEW_TASK with CLEAR_TASK makes the keychain the task's only activity, so back cannot
        // return to sign-in.
        activity.startActivity(KeychainActivity.createIntent(activity, Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    void resendCode() {
        // Uses this screen's mode and value, and its coordinator layout for the messages.
        resendCode(this, coordinatorLayout, mode, value);
    }

    /** Sends a new code to the phone number or e-mail address, telling the user on the view. */
    public static void resendCode(LifecycleOwner owner, View view, ValidationMode mode, String value) {
        // LoginActivity.sendCode sends the new code. Success shows a message naming the phone
        // number or address and any error a generic failure, each on the main thread and only
        // while the owner lives.
        LoginActivity.sendCode(mode, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(owner))
                .subscribe(sent -> Snackbar.make(view, view.getContext().getString(R.string.credential_validate_code_resent, value), Snackbar.LENGTH_LONG).show(),
                        error -> Snackbar.make(view, R.string.login_failed, Snackbar.LENGTH_LONG).show());
    }
}
