/*
 * Walks the user through repairing a lock's Bluetooth link. onCreate loads the lock named by the
 * Intent and shows only the start button. A tap runs repair, which hides the buttons, cycles the
 * phone's Bluetooth with cycleBluetoothAdapter, and then opens a connection to the lock. The
 * outcome switches the screen to a success text with an exit button, or to a failure text with the
 * start and help buttons back for another try.
 */
package com.bradalia.luna.ui.settings.lock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repairs the phone's Bluetooth link to a lock: restarts the phone's Bluetooth and connects to
 * the lock again, then says whether it worked and offers help if not.
 */
public class RepairConnectionActivity extends BaseActivity {
    public static final Logger LOG = LoggerFactory.getLogger(RepairConnectionActivity.class);
    public static final String EXTRA_LOCK_ID = "com.bradalia.lock_extras_key";

    @Inject public BrandedUrlCreator brandedUrlCreator;
    @Inject public DeviceCapabilityDao deviceCapabilityDao;

    /** A ProgressBubbleView in the binding. */
    public View progressLevel;
    public Button button;
    public View rootView;
    public View toolbar;
    public TextView title;
    public TextView text;
    public ProgressBar progress;
    public Button helpButton;
    public Button exitButton;
    public ImageView defaultImageView;
    public ImageView backgroundImage;
    public ImageView deviceImage;

    public Lock lock;

    public static Intent createIntent(Activity activity, Lock lock) {
        return new Intent(activity, RepairConnectionActivity.class).putExtra(EXTRA_LOCK_ID, lock.getID());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
        // A missing or unknown lock id leaves lock null, and the activity closes before inflating
        // its layout, so no view field is bound in that case.
        lock = Lock.getFromDB(getIntent().getStringExtra(EXTRA_LOCK_ID));
        if (lock == null) {
            finish();
            return;
        }
        setContentView(R.layout.ui_activity_repair_connection);
        ButterKnife.bind(this);
        title.setText(R.string.ui_repair_title);
        text.setText(R.string.ui_repair_intro);
        progress.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        button.setOnClickListener(v -> repair());
    }

    public final void repair() {
        button.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        text.setText(R.string.ui_repair_running);
        // The steps run in order: Bluetooth off, a 5 s wait, on, a 5 s wait, then the connection.
        // Single.defer holds back the openBLConnection call until the cycle has finished; called
        // directly, it would run when the chain is built, before Bluetooth is switched off. The 60
        // s timeout covers the whole chain, so after the 10 s of waits about 50 s remain for the
        // lock to connect, and running over takes the failure branch.
        cycleBluetoothAdapter()
                .andThen(Single.defer(() -> lock.openBLConnection(null).to(new FlowableToSingle<>(Lock::hasOpenBLConnection))))
                .timeout(60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(connected -> {
                    progress.setVisibility(View.GONE);
                    text.setText(R.string.ui_repair_success);
                    exitButton.setVisibility(View.VISIBLE);
                }, e -> {
                    LOG.warn("Could not repair the connection to {}", lock, e);
                    progress.setVisibility(View.GONE);
                    text.setText(R.string.ui_repair_failure);
                    // Showing the start button again lets the user retry, since its listener still
                    // calls repair.
                    button.setVisibility(View.VISIBLE);
                    helpButton.setVisibility(View.VISIBLE);
                });
    }

    /** Turns the phone's Bluetooth off and on again, waiting for each to settle. */
    public static Completable cycleBluetoothAdapter() {
        // Each step starts only after the one before completes, so the adapter gets 5 s after
        // disable and 5 s after enable before the caller goes on.
        return Completable.fromAction(() -> BluetoothAdapter.getDefaultAdapter().disable())
                .andThen(Completable.timer(5, TimeUnit.SECONDS))
                .andThen(Completable.fromAction(() -> BluetoothAdapter.getDefaultAdapter().enable()))
                .andThen(Completable.timer(5, TimeUnit.SECONDS));
    }

    public void onHelpWanted() {
        startActivity(brandedUrlCreator.getBrandedIntent(Urls.ANDROID_BLE));
    }

    public void onExitButtonClicked() {
        finish();
    }

    public void onExitClicked() {
        finish();
    }
}
