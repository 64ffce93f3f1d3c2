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
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.intermediary.BridgeData;
import com.bradalia.luna.ui.setup.common.WifiProvisionStep;
import com.bradalia.luna.ui.widgets.ChooseFlagshipDeviceView;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Bridge (Connect) setup: the user picks the lock whose bridge is set up, then the Wi-Fi step puts
 * the bridge on the home network. Finishing without RESULT_OK means nothing was set up.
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
    public ChooseFlagshipDeviceView chooseFlagshipDeviceView;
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
        positiveButton.setText(R.string.ui_venus_setup_no_lock);
        skipButton.setText(R.string.ui_venus_setup_skip);
        List<Lock> locks = new ArrayList<>();
        for (Lock lock : Lock.getAll()) {
            if (lock.hasBridge()) {
                locks.add(lock);
            }
        }
        chooseFlagshipDeviceView.showLocks(getString(R.string.ui_venus_setup_choose_lock), locks);
        chooseFlagshipDeviceView.submitButton.setOnClickListener(v -> setUpBridgeOf(chooseFlagshipDeviceView.chosenLock));
    }

    /** Stores the lock's bridge, which the Wi-Fi step reads, and hosts that step. */
    public void setUpBridgeOf(Lock lock) {
        Bridge bridge = lock.getBridge();
        BridgeData row = new BridgeData();
        row.bridgeID = bridge.getID();
        row.deviceModel = bridge.deviceModel;
        row.save();
        chooseFlagshipDeviceView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        WifiProvisionStep.host(this, bridge, lock, "August Connect", R.id.venus_setup_frame,
                EXTRA_DEVICE_ID, lock.getID(), error -> mainContentSwitcher.setText(error.getMessage()));
    }

    public void noCompatibleLockFound() {
        mainContentSwitcher.setText(getString(R.string.ui_venus_setup_needs_lock));
        positiveButton.setVisibility(View.GONE);
        chooseFlagshipDeviceView.setVisibility(View.GONE);
    }

    public void skipVenusSetup() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
