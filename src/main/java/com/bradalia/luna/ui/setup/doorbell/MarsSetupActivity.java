package com.bradalia.luna.ui.setup.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.ui.setup.common.WifiProvisionStep;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Doorbell (Mars) setup: stores the doorbell named in its Intent, then the Wi-Fi step puts it on
 * the home network. Finishing without RESULT_OK means nothing was set up.
 */
public class MarsSetupActivity extends BaseActivity {
    /** The doorbell set up, in the Intent and in the result. */
    public static final String EXTRA_DEVICE_ID = "marssetup.deviceId";

    @Inject public BrandedUrlCreator brandedUrlCreator;

    public View rootView;
    public View toolbar;
    public TextView actionbarTitle;
    public ImageSwitcher heroSwitcher;
    public TextSwitcher textSwitcher;
    public FrameLayout fragmentFrame;
    /** RippleFrameLayouts in the binding. */
    public View positiveButton;
    public View lightNeutralButton;
    public TextView progressText;
    public LinearLayout progressContainer;

    /**
     * A failed doorbell setup step: the message is shown to the user, the code tells the steps
     * apart.
     */
    public static class DoorbellSetupError extends Exception {
        public final int code;

        public DoorbellSetupError(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    public static Intent createIntent(Context context, String doorbellId) {
        return new Intent(context, MarsSetupActivity.class).putExtra(EXTRA_DEVICE_ID, doorbellId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
        setContentView(R.layout.ui_activity_mars_setup);
        ButterKnife.bind(this);
        actionbarTitle.setText(R.string.ui_mars_setup_title);
        textSwitcher.setCurrentText(getString(R.string.ui_mars_setup_intro));
        progressContainer.setVisibility(View.GONE);
        lightNeutralButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(v -> finish());
        String doorbellId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        // The Wi-Fi step reads the doorbell from the phone's database.
        AugustAPIClient.getDoorbell(doorbellId)
                .doOnSuccess(doorbell -> doorbell.writeToDBAsync())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(doorbell -> WifiProvisionStep.host(this, doorbell, null, "August Doorbell Cam",
                        R.id.mars_setup_frame, EXTRA_DEVICE_ID, doorbellId, this::showError), this::showError);
    }

    public void showError(Throwable error) {
        textSwitcher.setText(error.getMessage());
    }
}
