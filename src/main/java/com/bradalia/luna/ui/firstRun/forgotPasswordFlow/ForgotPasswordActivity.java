package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;

import butterknife.ButterKnife;

/**
 * Signing in without the password: the phone number or e-mail address (IdentifierCollectFragment),
 * then the code sent to it (IdentifierValidationFragment).
 */
public class ForgotPasswordActivity extends BaseActivity {
    static final String EXTRA_MODE = "forgotPassword.mode";

    ProgressBar spinner;

    /** @param mode what is asked first: the phone number (forgot password) or e-mail address (lost phone). */
    public static Intent createIntent(Context context, ValidationMode mode) {
        return new Intent(context, ForgotPasswordActivity.class).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.forgot_pass_flow_container, IdentifierCollectFragment.newInstance((ValidationMode) getIntent().getSerializableExtra(EXTRA_MODE)))
                    .commit();
        }
    }

    /** Goes on to the code sent to the phone number or e-mail address. */
    void showValidation(ValidationMode mode, String value) {
        Fragment validation = IdentifierValidationFragment.newInstance(mode, value);
        getSupportFragmentManager().beginTransaction().replace(R.id.forgot_pass_flow_container, validation).addToBackStack(null).commit();
    }

    void onActionBarBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }
}
