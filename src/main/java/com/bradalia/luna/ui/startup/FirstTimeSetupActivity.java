package com.bradalia.luna.ui.startup;

import android.content.Intent;
import android.os.Bundle;

import com.bradalia.luna.R;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.User;
import com.bradalia.luna.ui.firstRun.onboarding.AugustSetupOnboardingActivity;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.utils.rx.Rx;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The launcher. A signed-out user goes to onboarding; a signed-in one to the keychain, once
 * the local data has been synced.
 */
public class FirstTimeSetupActivity extends BaseActivity {
    MaterialProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_setup);
        ButterKnife.bind(this);
        if (User.currentUser() == null) {
            open(new Intent(this, AugustSetupOnboardingActivity.class));
            return;
        }
        // The spinner shows while the local data is brought up to date; offline, the stored
        // data is shown as it is.
        DatabaseSyncService.performSync(getLifecycle(), this, DatabaseSyncService.SYNC_ALL)
                .observeOn(AndroidSchedulers.mainThread()).as(Rx.autoDispose(this))
                .subscribe((what, error) -> open(new Intent(this, KeychainActivity.class)));
    }

    public void open(Intent next) {
        startActivity(next);
        finish();
    }
}
