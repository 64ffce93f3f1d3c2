// Stand-in for RxActivityResult (rx_activity_result2, not served by the registry here): starts an
// activity for its result from a headless fragment and emits the result with the activity that
// receives it.
package rx_activity_result2;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Starts the given intent for a result from a headless fragment added with commitNow, then emits
 * one Result with the fragment's activity, result code and data, completes, and removes the
 * fragment.
 */
public final class RxActivityResult {

    public static <T extends FragmentActivity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static final class Builder<T extends FragmentActivity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(Intent intent) {
            return Observable.create(emitter -> {
                ResultFragment fragment = new ResultFragment();
                fragment.intent = intent;
                fragment.emitter = (ObservableEmitter) emitter;
                activity.getSupportFragmentManager().beginTransaction().add(fragment, "rx_activity_result").commitNow();
            });
        }
    }

    public static class ResultFragment extends Fragment {
        Intent intent;
        ObservableEmitter<Result<FragmentActivity>> emitter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) {
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            if (emitter != null) {
                emitter.onNext(new Result<>(requireActivity(), resultCode, data));
                emitter.onComplete();
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
