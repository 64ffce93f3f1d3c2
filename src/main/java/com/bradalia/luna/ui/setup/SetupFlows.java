package com.bradalia.luna.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

/**
 * The device setup flows started from the new-device list. Each emits the activity it ran from
 * and the id of the device set up, or completes empty when nothing was set up.
 */
public final class SetupFlows {
    private SetupFlows() {
    }

    public static Maybe<Pair<Activity, String>> venusFlow(FragmentActivity activity) {
        return startForResult(activity, VenusSetupActivity.createIntent(activity), VenusSetupActivity.EXTRA_DEVICE_ID);
    }

    /** Keypad setup is not part of the app yet, so this flow sets nothing up. */
    public static Maybe<Pair<Activity, String>> mercuryFlow(FragmentActivity activity) {
        return Maybe.empty();
    }

    /** Chime setup is not part of the app yet, so this flow sets nothing up. */
    public static Maybe<Pair<Activity, String>> nixFlow(FragmentActivity activity, @Nullable Doorbell doorbell, boolean fromDoorbellSetup) {
        return Maybe.empty();
    }

    /**
     * Starts the intent from a headless fragment and emits the activity with the result's id
     * extra when the result is RESULT_OK.
     */
    public static Maybe<Pair<Activity, String>> startForResult(FragmentActivity activity, Intent intent, String idExtra) {
        return Maybe.create(emitter -> {
            ResultFragment fragment = new ResultFragment();
            fragment.intent = intent;
            fragment.idExtra = idExtra;
            fragment.emitter = emitter;
            FragmentManager manager = activity.getSupportFragmentManager();
            manager.beginTransaction().add(fragment, ResultFragment.TAG).commitNowAllowingStateLoss();
            emitter.setCancellable(() -> manager.beginTransaction().remove(fragment).commitAllowingStateLoss());
        });
    }

    public static class ResultFragment extends BaseFragment {
        public static final String TAG = "SetupFlows.result";
        public static final int REQUEST_CODE = 4411;

        public Intent intent;
        public String idExtra;
        public MaybeEmitter<Pair<Activity, String>> emitter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across configuration changes so the result reaches the same emitter.
            setRetainInstance(true);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                emitter.onSuccess(Pair.create(requireActivity(), data.getStringExtra(idExtra)));
            } else {
                emitter.onComplete();
            }
        }
    }
}
