/*
 * Routes onboarding into setup and closes itself at once, so Back never returns here. The two
 * public factories differ only in the account flag. onCreate reads that flag and either starts
 * new-device setup for a lock or sends the user to log in, passing the onboarding type along in
 * both cases.
 */
package com.bradalia.luna.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.capability.CapabilitiesInput;
import com.bradalia.luna.ui.firstRun.LoginActivity;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardingType;
import com.bradalia.luna.ui.setup.issNewDeviceSetup.ISSNewDeviceSetupActivity;

/**
 * Where onboarding hands over to setup, with the onboarding type: a user without an account signs
 * in first; a signed-in user goes on to set up the lock that the type names.
 */
public class SetupActivity extends BaseActivity {
    public static final String EXTRA_HAS_USER_ACCOUNT = "hasUserAccount";

    public static Intent createIntentForNewUser(Context context, @OnboardingType int onboardingType) {
        return createIntent(context, onboardingType, false);
    }

    public static Intent createIntentForExistingUser(Context context, @OnboardingType int onboardingType) {
        return createIntent(context, onboardingType, true);
    }

    private static Intent createIntent(Context context, int onboardingType, boolean hasUserAccount) {
        return new Intent(context, SetupActivity.class)
                .putExtra(OnboardingType.EXTRA_ONBOARDING_TYPE, onboardingType)
                .putExtra(EXTRA_HAS_USER_ACCOUNT, hasUserAccount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An Intent without the type falls back to OnboardingType.NONE. One without the account
        // flag is treated as having no account, which leads to the login screen.
        int onboardingType = getIntent().getIntExtra(OnboardingType.EXTRA_ONBOARDING_TYPE, OnboardingType.NONE);
        startActivity(getIntent().getBooleanExtra(EXTRA_HAS_USER_ACCOUNT, false)
                ? ISSNewDeviceSetupActivity.createIntent(this, onboardingType, new CapabilitiesInput("lock", null, null))
                : new Intent(this, LoginActivity.class).putExtra(OnboardingType.EXTRA_ONBOARDING_TYPE, onboardingType));
        finish();
    }
}
