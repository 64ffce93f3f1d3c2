package com.bradalia.luna.ui.firstRun.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;

import unnamed.DeviceSelectionListener;

/**
 * Onboarding for a signed-out user: hosts the onboarding navigation graph, from the welcome
 * screen to the invitation and new-device screens; starts the setup of the device picked there.
 */
public class AugustSetupOnboardingActivity extends BaseActivity implements DeviceSelectionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_august_setup_onboarding);
    }

    @Override
    public void onSetupIntent(Intent intent) {
        startActivity(intent);
    }
}
