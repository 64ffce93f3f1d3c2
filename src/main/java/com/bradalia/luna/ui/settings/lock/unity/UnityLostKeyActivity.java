/*
 * Guides a lock's owner through restoring a lost key on the lock's Unity module. onCreate loads
 * the lock from the Intent, closes at once if it is unknown, and offers a start button and a
 * cancel button. Start runs restoreKey, which opens a Bluetooth connection to the lock and waits
 * up to 60 s. Success turns the start button into a Done button that closes the screen. Failure
 * leaves it as a Try again button that runs restoreKey once more.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For a lock whose Unity module lost its key: the owner stands by the lock and the app connects
 * to it over Bluetooth, which hands the lock its key again.
 */
public class UnityLostKeyActivity extends BaseActivity {
    public static final Logger LOG = LoggerFactory.getLogger(UnityLostKeyActivity.class);
    public static final String EXTRA_LOCK_ID = "com.bradalia.lock_extras_key";

    @Inject public DeviceCapabilityDao deviceCapabilityDao;

    public View rootView;
    public View toolbar;
    public TextView actionbarTitle;
    public ViewSwitcher heroSwitcher;
    public TextSwitcher textSwitcher;
    public MaterialProgressBar progress;
    public TextView positiveButton;
    public TextView neutralButton;

    public Lock lock;

    public static Intent createIntent(Activity activity, Lock lock) {
        return new Intent(activity, UnityLostKeyActivity.class).putExtra(EXTRA_LOCK_ID, lock.getID());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get().inject(this);
        lock = Lock.getFromDB(getIntent().getStringExtra(EXTRA_LOCK_ID));
        if (lock == null) {
            finish();
            return;
        }
        setContentView(R.layout.ui_activity_unity_lost_key);
        ButterKnife.bind(this);
        actionbarTitle.setText(R.string.ui_unity_lost_key_title);
        // setCurrentText shows the intro without the switcher's animation; later texts use
        // setText, which animates the change.
        textSwitcher.setCurrentText(getString(R.string.ui_unity_lost_key_intro));
        progress.setVisibility(View.GONE);
        positiveButton.setText(R.string.ui_unity_lost_key_start);
        positiveButton.setOnClickListener(v -> restoreKey());
        neutralButton.setText(R.string.ui_cancel);
        neutralButton.setOnClickListener(v -> finish());
    }

    public final void restoreKey() {
        // Disabling the button keeps a second tap from starting another connection while one is
        // running; each outcome enables it again.
        positiveButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        textSwitcher.setText(getString(R.string.ui_unity_lost_key_connecting));
        lock.openBLConnection(null)
                .to(new FlowableToSingle<>(Lock::hasOpenBLConnection))
                .timeout(60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(connected -> {
                    progress.setVisibility(View.GONE);
                    textSwitcher.setText(getString(R.string.ui_unity_lost_key_done));
                    positiveButton.setEnabled(true);
                    positiveButton.setText(R.string.ui_done);
                    // After success the button's listener is swapped, so a tap now closes the
                    // screen instead of connecting again, and cancel is hidden because nothing is
                    // left to cancel.
                    positiveButton.setOnClickListener(v -> finish());
                    neutralButton.setVisibility(View.GONE);
                }, e -> {
                    LOG.warn("Could not reach {} to restore its key", lock, e);
                    progress.setVisibility(View.GONE);
                    textSwitcher.setText(getString(R.string.ui_unity_lost_key_failed));
                    positiveButton.setEnabled(true);
                    // The listener set in onCreate is still in place, so Try again runs restoreKey
                    // anew.
                    positiveButton.setText(R.string.ui_try_again);
                });
    }
}
