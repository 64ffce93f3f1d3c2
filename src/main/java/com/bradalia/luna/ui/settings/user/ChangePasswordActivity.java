/*
 * Lets a signed-in user set a new password. changePassword first checks the two fields on the
 * device. Only when they agree does it send the new password to the server with updateUserRx.
 * Success closes the screen; failure leaves it open with a short error bar so the user can try
 * again.
 */
package com.bradalia.luna.ui.settings.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.android.schedulers.AndroidSchedulers;

/** Sets a new password once it is typed twice alike; started from the account settings. */
public class ChangePasswordActivity extends BaseActivity {
    CoordinatorLayout coordinatorLayout;
    EditText passwordField;
    EditText confirmPasswordField;
    RelativeLayout passwordsMatchView;
    View passwordMatchesColor;
    RelativeLayout passwordStrengthContainer;
    View passwordStrengthColor;
    TextView passwordStrengthField;
    FrameLayout saveChangesButton;
    TextView lengthTextView;
    TextView lowercaseTextView;
    TextView uppercaseTextView;
    TextView numberTextView;
    TextView specialCharacterTextView;
    TextView passwordsMatchTextView;
    TextView passwordRules;
    TextView saveChangesTextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
    }

    public void changePassword() {
        String password = passwordField.getText().toString();
        // Two empty fields also count as a mismatch, so an empty password is never sent; for
        // example, "abc1" and "abc2" also stop here with the mismatch text.
        if (password.isEmpty() || !password.equals(confirmPasswordField.getText().toString())) {
            passwordsMatchTextView.setText(R.string.passwords_do_not_match);
            return;
        }
        // Results come back on the main thread because both branches touch the UI, and the
        // subscription is tied to this activity through Rx.autoDispose.
        AugustAPIClient.updateUserRx(null, null, password)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(ok -> finish(),
                        error -> Lunabar.with(coordinatorLayout).message(R.string.usersettings_error_try_again).show());
    }

    public void userPressedX() {
        finish();
    }
}
