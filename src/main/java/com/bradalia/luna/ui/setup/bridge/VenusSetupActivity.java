package com.bradalia.luna.ui.setup.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import javax.inject.Inject;

/**
 * Bridge (Connect) setup. For now it only introduces the bridge; the lock choice and Wi-Fi steps
 * come with the lock picker. Finishing without RESULT_OK means nothing was set up.
 */
public class VenusSetupActivity extends BaseActivity {
    /** The result extra holding the id of the lock whose bridge was set up. */
    public static final String EXTRA_DEVICE_ID = "venussetup.deviceId";

    @Inject public NetworkConnectivityObserver connectivityObserver;

    public ConstraintLayout constraintLayout;
    public TextView actionbarTitle;
    public ViewSwitcher heroImageSwitcher;
    /** A ProgressBubbleView in the binding. */
    public View progressIndicator;
    public TextSwitcher mainContentSwitcher;
    public TextView positiveButton;
    public TextView skipButton;
    public FrameLayout contentFrame;
    /** A ChooseFlagshipDeviceView in the binding. */
    public View chooseFlagshipDeviceView;
    public LinearLayout progressContainer;
    public TextView progressText;

    /**
     * A failed bridge setup step: the message is shown to the user, the code tells the steps apart.
     */
    public static class VenusSetupError extends Exception {
        public final int code;

        public VenusSetupError(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, VenusSetupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
        setContentView(R.layout.ui_activity_venus_setup);
        ButterKnife.bind(this);
        actionbarTitle.setText(R.string.ui_venus_setup_title);
        mainContentSwitcher.setCurrentText(getString(R.string.ui_venus_setup_intro));
        progressContainer.setVisibility(View.GONE);
        chooseFlagshipDeviceView.setVisibility(View.GONE);
        positiveButton.setText(R.string.ui_venus_setup_no_lock);
        skipButton.setText(R.string.ui_venus_setup_skip);
    }

    public void noCompatibleLockFound() {
        mainContentSwitcher.setText(getString(R.string.ui_venus_setup_needs_lock));
        positiveButton.setVisibility(View.GONE);
    }

    public void skipVenusSetup() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
