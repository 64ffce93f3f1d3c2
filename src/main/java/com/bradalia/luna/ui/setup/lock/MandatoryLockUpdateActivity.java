/*
 * Runs a mandatory firmware update on one lock. onCreate loads the lock named by the intent extra,
 * shows a tutorial carousel and runs a prelude: connect over Bluetooth, factory-reset the lock,
 * switch the phone's Bluetooth adapter off and on, reconnect, then call attemptFirmwareUpdate.
 * Each attempt reconnects and runs CheckAndInstallFirmwareUpdates on an io thread. Progress and
 * outcome arrive as FirmwareUpdateEvents on the bus, which update the status text, finish with
 * RESULT_OK, or show a remove-batteries dialog whose button starts another attempt. Too many
 * attempts end with RESULT_INCOMPATIBLE_PHONE.
 */
package com.bradalia.luna.ui.setup.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.luna.R;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.ble2.CheckAndInstallFirmwareUpdates;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.ui.widgets.CarouselFragment;
import com.bradalia.luna.utils.busEvents.FirmwareUpdateEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.Rx;
import com.squareup.otto.Subscribe;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MandatoryLockUpdateActivity extends BaseActivity {
    public static final LunaBus            BUS               = LunaBus.getInstance();
    public static final Logger             LOGGER            = LoggerFactory.getLogger(MandatoryLockUpdateActivity.class);
    /**
     * Result code set by finishWithIncompatible, letting the caller tell this outcome apart from
     * RESULT_OK.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static final int RESULT_INCOMPATIBLE_PHONE = 5001;

    /**
     * Loaded in onCreate from the intent's lock id; the connections, reset and update in this
     * class all go through it.
     */
    public Lock                 lock;
    /**
     * Reused across attempts while non-null; a failed update result sets it to null so the next
     * attempt builds a new one.
     */
    public CheckAndInstallFirmwareUpdates firmwareUpdater;
    public PowerManager.WakeLock wakeLock;
    /**
     * Highest whole percent shown so far; onFirmwareUpdateEvent only ever raises it.
     */
    public int                  progressPercent;
    /**
     * Incremented at the start of each attemptFirmwareUpdate call.
     */
    public int                  connectionAttempts;
    /**
     * The one dialog this class tracks: every method here that opens a dialog first dismisses the
     * one held here. Dismissing does not clear the field.
     */
    public MaterialDialog       progressDialog    = null;

    @BindView (R.id.header_action_bar_title) public TextView actionBarTitle;
    @BindView(R.id.setup_update_lock_status_text) public TextView statusText;
    @BindString(R.string.lock_setup_update_status_updating_firmware) public String progressFormat;

    /**
     * Only lockId goes into the intent, and onCreate finishes at once without it.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static Intent createIntent(Context context, @NonNull String lockId, boolean enableTesting) {
        Intent i = new Intent(context, MandatoryLockUpdateActivity.class);
        i.putExtra("com.bradalia.lock_extras_key", lockId);
        return i;
    }

    public final void attemptFirmwareUpdate() {
        LOGGER.info("Attempting to connect to lock and start Broadcom OTA. failureCount = {}", connectionAttempts);

        // Give up and report the phone as incompatible after too many attempts
        connectionAttempts ++;
        // The count rises before the check, so calls 1 to 11 go ahead and the 12th finishes the
        // activity without connecting.
        if (connectionAttempts > 11) {
            finishWithIncompatible();
            return;
        }

        // Closes any earlier dialog, such as the batteries prompt, before the connection dialog
        // takes its place.
        dismissProgressDialog();
        //Show dialog notifying user
        runOnUiThread(() -> progressDialog = new MaterialDialog.Builder(MandatoryLockUpdateActivity.this)
                .content(R.string.smartlock_setup_testing_lock_connection)
                .progress(true, 0)
                .cancelable(false)
                .show());

                // Once the lock connects, the connection dialog closes. A connection error goes to
                // onAttemptFailed instead. The empty success action is deliberate: the result
                // arrives through FirmwareUpdateEvents on the bus. autoDispose stops the chain at
                // ON_DESTROY.
                connectToLock()
                .doOnSuccess((Lock lock) -> dismissProgressDialog())
                .flatMapCompletable((Lock lock) -> {
                    if (firmwareUpdater == null) {
                        firmwareUpdater = new CheckAndInstallFirmwareUpdates(MandatoryLockUpdateActivity.this.lock.getID());
                    }
                    // The updater's run() executes once per subscription, on an io thread.
                    return Completable.fromRunnable(firmwareUpdater)
                            .subscribeOn(Schedulers.io());
                 })
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(
                        Functions.EMPTY_ACTION,
                        this::onAttemptFailed);
    }

    /**
     * Background sync is switched off on each subscription, retries included. The returned Single
     * comes from FlowableToSingle, given Lock::hasOpenBLConnection.
     */
    public final Single<Lock> connectToLock() {
        return lock.openBLConnection(null)
                .doOnSubscribe((Subscription sub) -> BackgroundSyncTask.setEnabled(false))
                .switchMap(lock -> {
                    Enum connError = lock.getBluetoothConnectionError();
                    // With no connection error the lock passes on; otherwise the error's text
                    // becomes a BluetoothException for retryWhen to handle.
                    if (connError == null) {
                        return Flowable.just(lock);
                    }
                    return Flowable.error(new BluetoothException(connError.toString()));
                })
                .timeout(10, TimeUnit.SECONDS)
                .retryWhen((Flowable<Throwable> errors) -> errors.flatMap(error -> {
                    // A BluetoothException resubscribes after a 2 second timer, with no limit on
                    // retries. Any other error ends the stream, including the TimeoutException
                    // raised when 10 seconds pass without an item.
                    LOGGER.warn("There was an error connecting to the lock", error);
                    if (error instanceof BluetoothException) {
                        return Flowable.timer(2, TimeUnit.SECONDS);
                    } else {
                        return Flowable.error(error);
                    }
                }))
                .to(new FlowableToSingle<>(Lock::hasOpenBLConnection));
    }

    public void dismissProgressDialog() {
        // Does nothing before any dialog exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final void finishWithIncompatible() {
        // setResult comes before finish so the caller receives this code.
        setResult(RESULT_INCOMPATIBLE_PHONE);
        finish();
    }

    /**
     * Waits 3 s, turns the default adapter off, waits 5 s, turns it on and waits 5 s more, about
     * 13 s in all. The timers use RxJava's computation scheduler, so the adapter calls run there.
     */
    public Completable cycleBluetoothAdapter() {
        return Completable.timer(3, TimeUnit.SECONDS)
                .andThen(Completable.fromAction(() -> BluetoothAdapter.getDefaultAdapter().disable()))
                .andThen(Completable.timer(5, TimeUnit.SECONDS))
                .andThen(Completable.fromAction(() -> BluetoothAdapter.getDefaultAdapter().enable()))
                .andThen(Completable.timer(5, TimeUnit.SECONDS));
    }

    /**
     * Both the back key and the header button (via OnClick) only show this notice;
     * super.onBackPressed is never called, so neither one leaves the screen.
     */
    @OnClick(R.id.header_action_bar_button)
    @Override
    public void onBackPressed() {
        // The extra text stays empty unless the lock is a Helios or Jupiter, in which case
        // ota_timing fills the description's format argument.
        String content = "";
        LockInfo.LockType lockType = lock.getType();
        if ((lockType == LockInfo.LockType.Helios) || (lockType == LockInfo.LockType.Jupiter)) {
            content = getString(R.string.ota_timing);
        }
        dismissProgressDialog();
        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.FIRMWARE_UPDATE_announce_title)
                .content(R.string.FIRMWARE_UPDATE_announce_description, content)
                .positiveText(R.string.all_ok)
                .onPositive((MaterialDialog dialog, DialogAction which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandatory_lock_update);

        // Without a lock id, the activity finishes before binding views or registering on the bus.
        if (getIntent().hasExtra("com.bradalia.lock_extras_key")) {
            lock = Lock.getFromDB(getIntent().getStringExtra("com.bradalia.lock_extras_key"));
            LOGGER.debug("Mandatory update for lock: {}", lock);
        } else {
            LOGGER.warn("Cannot perform a mandatory update for a lock without a lock id.");
            finish();
            return;
        }

        ButterKnife.bind(this);


        actionBarTitle.setText(R.string.smartlock_setup_set_up_lock);
        String[] stringArray = getResources().getStringArray(R.array.lock_setup_tutorial_slides);
        int[] imageIds           = {R.drawable.ic_lock_tutorial_1, R.drawable.ic_lock_tutorial_2, R.drawable.ic_lock_tutorial_3};
        CarouselFragment  carousel = CarouselFragment.newInstance(imageIds, stringArray, R.layout.carousel_page, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.setup_update_lock_carousel, carousel).commit();
        // Registered before any update starts, so FirmwareUpdateEvents reach
        // onFirmwareUpdateEvent.
        BUS.register(this);

        // Errors from the connection or the factory reset are swallowed by onErrorComplete, so the
        // Bluetooth cycle and reconnect still run. Deferring builds each later step only when the
        // previous one completes. doOnEvent starts the first update attempt whether the chain
        // succeeds or fails; disposal does not start it.
        connectToLock()
                .flatMapCompletable((Lock lock) -> this.lock.sendCompleteFactoryResetToLock())
                .onErrorComplete()
                .andThen (Completable.defer (this::cycleBluetoothAdapter))
                .andThen (Single.defer(this::connectToLock))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((Lock lock, Throwable error) -> attemptFirmwareUpdate())
                .as(Rx.autoDispose(this))
                .subscribe(
                        Functions.emptyConsumer(),
                        (Throwable error) -> LOGGER.warn("Reconnect after the Bluetooth cycle failed", error));
    }

    @Override
    public void onDestroy() {
        BUS.unregister(this);
        // The wake lock is released only here, so the screen stays on until the activity is
        // destroyed.
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onFirmwareUpdateEvent(FirmwareUpdateEvent event) {
        LOGGER.debug("Inside onFirmwareUpdateEvent");
        if (event.progressEvent.isDone()) {
            // A finished event closes the Bluetooth connection whatever its result.
            lock.closeBLConnection();
            switch (event.result) {
                case Success:
                case NoUpdateNeeded:
                    // Both results clear the mandatory flag for this lock and return RESULT_OK.
                    // Unregistering first stops later events from reaching the finishing activity.
                    BUS.unregister(this);
                    Prefs.setFirmwareUpdateMandatory(lock.getID(), false);
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    LOGGER.warn("check and install firmware update did not complete successfully");
                    firmwareUpdater = null; //So we can create a new one on retry
                    dismissProgressDialog();

                    // Pressing the dialog's button starts another attempt, which counts toward the
                    // 11-attempt limit.
                    showRemoveBatteriesDialog(this::attemptFirmwareUpdate);
                    break;
            }
        } else {
            dismissProgressDialog();
            // Progress is a fraction: 0.437 gives floor(43.7) = 43. A later 0.40 gives 40, below
            // 43, so 43 stays shown.
            int floor = (int) Math.floor(100 * event.progressEvent.getProgress());
            if (floor > progressPercent) {
                progressPercent = floor;
            }
            LOGGER.info("Setting firmware update progress bar to {}%", progressPercent);
            final String statusMessage = String.format(progressFormat, progressPercent);
            statusText.setText(statusMessage);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Taken once, on the first progress event, with no timeout.
            if (wakeLock == null) {
                LOGGER.debug("Acquiring wake lock for firmware update");
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "luna::firmware");
                wakeLock.acquire();
            }
        }
    }

    public void showRemoveBatteriesDialog(@Nullable Runnable positiveCallback) {
        LOGGER.info("Showing remove batteries dialog");
        dismissProgressDialog();

        progressDialog = new MaterialDialog.Builder(this)
                .title(R.string.lock_setup_update_remove_batteries_popup_title)
                .content(R.string.lock_setup_update_remove_batteries_popup_message)
                .positiveText(R.string.lock_setup_update_remove_batteries_popup_button_text)
                .onPositive((MaterialDialog dialog1, DialogAction which) -> {
                    LOGGER.info("User clicked button 'Ok, batteries have been re-inserted'");
                    // With a null callback, the button only closes the dialog.
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                })
                .show();
    }


    /**
     * Declared to throw Exception so it fits RxJava's error Consumer; it shows the same retry
     * prompt as a failed update result.
     */
    public void onAttemptFailed(Throwable error) throws Exception {
        dismissProgressDialog();
        showRemoveBatteriesDialog(this::attemptFirmwareUpdate);
    }
}
