package com.bradalia.luna.ui.firstRun.onboarding;

import android.os.Bundle;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;

/**
 * Onboarding for a signed-out user: hosts the onboarding navigation graph, from the welcome
 * screen to the invitation and new-device screens.
 */
public class AugustSetupOnboardingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_august_setup_onboarding);
    }
}
