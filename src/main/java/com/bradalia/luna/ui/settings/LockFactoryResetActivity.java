/*
 * Factory-resets one lock, named by an ID extra, once the user confirms, then clears the app's
 * local records of it and returns to the keychain screen. onCreate loads the lock. onStart opens a
 * Bluetooth connection early and onStop closes it, so a tap on the reset button may find the
 * connection already open. resetLock chains these steps in order: confirmation,
 * ensureBluetoothConnection, the Bluetooth reset command, the server reset, and then removeLocal
 * on an IO thread. ensureBluetoothConnection switches background sync off, and resetLock's result
 * handlers switch it back on.
 */
package com.bradalia.luna.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.KeypadData;
import com.bradalia.luna.model.intermediary.KeypadData_Table;
import com.bradalia.luna.model.intermediary.LockData;
import com.bradalia.luna.model.intermediary.RuleData;
import com.bradalia.luna.model.intermediary.RuleData_Table;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.widgets.CustomTypefaceSpan;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.Truss;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.ObservableToSingle;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockFactoryResetActivity extends BaseActivity {

    public static final Logger logger = LoggerFactory.getLogger(LockFactoryResetActivity.class);

    /**
     * Defaults resetHostHardware to true. resetLock reads the extra with a false default, which
     * applies only when an intent lacks the extra.
     */
    public static Intent createIntent(Context context, Lock lock) {
        return createIntent(context, lock, true);
    }

    /**
     * Only the lock ID travels in the intent. onCreate loads the full lock from the database by
     * that ID, so the lock must already be stored there.
     */
    public static Intent createIntent(Context context, Lock lock, boolean resetHostHardware) {
        return new Intent(context, LockFactoryResetActivity.class)
                .putExtra("com.bradalia.lock_extras_key", lock.getID())
                .putExtra("resetHostHardware", resetHostHardware);
    }

    @BindView(R.id.coordinatorLayout_a) public CoordinatorLayout coordinatorLayout;
    @BindView(R.id.factory_reset_header_toolbar) public Toolbar toolbar;
    /**
     * Null until onCreate loads it. onCreate ends the screen when the load gives null, and
     * resetLock and ensureBluetoothConnection then use the field without a null check.
     */
    public Lock lock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_factory_reset);
        ButterKnife.bind(this);

        lock = Lock.getFromDB(getIntent().getStringExtra("com.bradalia.lock_extras_key"));
        // When no lock is found, the screen ends with RESULT_CANCELED and returns before the
        // toolbar is set up.
        if (lock == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The title is built as a spanned string so it is drawn in the bundled regular font rather
        // than the toolbar's own typeface.
        toolbar.setTitle(new Truss()
                .pushSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(this, R.font.proxima_nova_regular)))
                .append(getString(R.string.factory_reset))
                .build());
        // Navigation closes the screen without setting a result.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Emits true once a Bluetooth connection is open. Emits false if the user gives up on
     * connecting, and resetLock then resets without Bluetooth. Non-standalone locks never get the
     * dialog and fail with MandatoryBluetoothConnectionException instead. Background sync is
     * switched off here and switched back on in resetLock's success and error handlers.
     */
    public Single<Boolean> ensureBluetoothConnection() {
        BackgroundSyncTask.setEnabled(false);
        return lock.openBLConnection(null)
                .switchMap(l -> {
                    // A lock that reports a connection error is turned into a BluetoothException,
                    // so the retry handler below treats it as retryable.
                    Enum<?> error = l.getBluetoothConnectionError();
                    if (error == null)
                        return Flowable.just(l);
                    else
                        return Flowable.error(new BluetoothException(error.toString()));
                })
                .timeout(10, TimeUnit.SECONDS)
                // Retry up to three times, waiting two seconds after each Bluetooth error
                .retryWhen(data -> {
                    // The counter is created inside the handler, so each subscription starts again
                    // from zero, including the one started by "try again".
                    AtomicInteger retryCount = new AtomicInteger();
                    // Errors that read the counter as 0, 1 and 2 pass takeWhile and are retried
                    // after a two-second timer. The fourth error reads 3 and ends the handler
                    // stream, so there are no further retries.
                    return data.takeWhile(__ -> retryCount.getAndIncrement() != 3)
                            .flatMap(error -> {
                                logger.warn("There was an error connecting to the lock", error);
                                // Only BluetoothException is retried. Any other error is passed on
                                // at once and stops retrying, including the TimeoutException from
                                // the ten-second timeout above, and it reaches onErrorResumeNext.
                                if (error instanceof BluetoothException)
                                    return Flowable.timer(2, TimeUnit.SECONDS);
                                else
                                    return Flowable.error(error);
                            });
                })
                .to(new FlowableToSingle<>(Lock::hasOpenBLConnection))
                .map(__ -> true)
                .onErrorResumeNext((Throwable throwable) -> {
                    // Reached once retries run out or after a non-retryable error. A lock whose
                    // capability is not standalone gets no dialog. resetLock recognises this
                    // exception and shows its own explanation.
                    if (!Injector.get().deviceCapabilityDao().get(lock).getLockCapability().isStandalone()) {
                        return Single.error(new MandatoryBluetoothConnectionException("You cannot reset modules without bluetooth connection"));
                    }

                    // "Try again" recurses into this method, which switches background sync off
                    // again and starts a fresh retry budget. "Reset anyway" lets the reset go
                    // ahead without Bluetooth. "Cancel" fails with CancellationException, which
                    // resetLock treats as a quiet exit.
                    return new RxMaterialDialogBuilder(this)
                            .title(R.string.trouble_connecting)
                            .content(R.string.trouble_connecting_lock, lock.getName())
                            .negativeText(R.string.try_again)
                            .positiveText(R.string.reset_anyway)
                            .neutralText(R.string.all_cancel)
                            .observeButtonAction()
                            .map(p -> p.second)
                            .to(new ObservableToSingle<>())
                            .flatMap(choice -> {
                                if (choice.equals(DialogAction.NEGATIVE)) {
                                    return ensureBluetoothConnection();
                                } else if (choice.equals(DialogAction.POSITIVE)) {
                                    return Single.just(false);
                                } else {
                                    return Single.error(new CancellationException());
                                }
                            });
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The connection is opened early so it may be ready before the user taps reset. The
        // subscription is disposed at ON_STOP, and failures are only logged because resetLock
        // obtains a connection itself when none is open.
        if (this.lock != null
                && !this.lock.hasOpenBLConnection()) {
            this.lock.openBLConnection(null)
                    .as(Rx.autoDispose(this, Lifecycle.Event.ON_STOP))
                    .subscribe(lock -> logger.debug("Bluetooth connection established with lock"),
                            throwable -> logger.debug("Failed to establish Bluetooth connection with lock")
                    );
        }
    }

    @Override
    public void onStop() {
        // Closes any connection still open when the screen leaves view, whether onStart or
        // ensureBluetoothConnection opened it.
        if (this.lock != null
                && this.lock.hasOpenBLConnection()) {
            this.lock.closeBLConnection();
        }
        super.onStop();
    }

    @OnClick(R.id.factory_reset_button)
    public void resetLock() {
        // Built now but shown only after the user confirms. It cannot be cancelled by the user, so
        // it stays up until doFinally dismisses it.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .progress(true, 100)
                .progressIndeterminateStyle(true)
                .content(R.string.clearing_data)
                .cancelable(false)
                .build();

        // Only the positive button passes the filter, and firstElement takes the first such press,
        // so the chain below runs at most once per tap.
        new RxMaterialDialogBuilder(this).title(R.string.factory_reset)
                .content(R.string.factory_reset_content, lock.getName(), lock.getHouseName())
                .positiveText(R.string.doorbell_reset)
                .negativeText(R.string.all_cancel)
                .observeButtonAction(d -> d == DialogAction.POSITIVE)
                .map(p -> p.second)
                .firstElement()
                .flatMapSingle(__ -> {
                    dialog.show();
                    // Without an open connection the lock goes through ensureBluetoothConnection,
                    // which may emit false. With one, true is passed straight on. The value
                    // becomes sendBleFactoryReset's first argument, next to the resetHostHardware
                    // extra.
                    if (!lock.hasOpenBLConnection()) {
                        logger.debug("No open bluetooth connection to {}; trying to acquire one.", lock);
                        return ensureBluetoothConnection();
                    } else {
                        logger.debug("No open bluetooth connection to {}, allowing user to factory reset anyway.",
                                lock);
                        return Single.just(true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(canUseBLE -> lock.sendBleFactoryReset(canUseBLE, getIntent().getBooleanExtra("resetHostHardware", false)))
                .doOnEvent((__, ___) -> lock.closeBLConnection(0))
                .flatMap(__ -> {
                    // Reached only when sendBleFactoryReset succeeds. The doOnEvent step above has
                    // already closed the connection; it runs on success and on error alike. The
                    // mandatory-firmware-update flag is then cleared for this lock ID.
                    Prefs.setFirmwareUpdateMandatory(lock.getID(), false);
                    // A failed server reset becomes false, and toCompletable then drops the value.
                    // So removeLocal runs whether or not the server call succeeded, and only
                    // errors from earlier steps skip it.
                    return AugustAPIClient.resetLock(lock).onErrorReturnItem(false);
                })
                .observeOn(Schedulers.io())
                .toCompletable()
                .andThen(Completable.fromAction(() -> removeLocal(lock)))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> AndroidSchedulers.mainThread().scheduleDirect(dialog::dismiss))
                .as(Rx.autoDispose(this))
                .subscribe(() -> {
                    // A sync of the lock's house runs on its own subscription tied to this
                    // lifecycle. Its result is ignored and a failure is only logged.
                    DatabaseSyncService.performHouseSync(getLifecycle(), this, lock.getHouseID())
                            .subscribe(house -> { }, e -> logger.warn("House sync failed", e));
                    // The keychain screen is started before this screen finishes with RESULT_OK.
                    startActivity(KeychainActivity.createIntent(this, Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK));
                    setResult(RESULT_OK);
                    finish();
                    BackgroundSyncTask.setEnabled(true);
                },
                error -> {
                    // Handles errors from every stage: the connection, the Bluetooth command, the
                    // server step wrapper and removeLocal. Background sync is switched back on for
                    // each of them.
                    logger.error("Error resetting lock", error);
                    BackgroundSyncTask.setEnabled(true);
                    // A cancellation from the trouble-connecting dialog shows nothing more.
                    if (error instanceof CancellationException) {
                        BackgroundSyncTask.setEnabled(true);
                    } else if (error instanceof MandatoryBluetoothConnectionException) {
                        new MaterialDialog.Builder(this)
                                .title(R.string.module_no_bluetooth_connection_factory_reset_title)
                                .content(R.string.module_no_bluetooth_factory_reset)
                                .positiveText(R.string.all_ok)
                                .show();
                    } else {
                        // Any other error gets a snackbar, posted through runOnUiThread.
                        AugustUtils.runOnUiThread(this, () ->
                                Lunabar.with(coordinatorLayout)
                                        .message("Something went wrong. Please try again.")
                                        .show());
                    }
                });
    }

    /** The lock's local records, as a factory reset leaves them; the integrated-lock screen clears them the same way. */
    public static void removeLocal(Lock lock) {
        // The favourite house is cleared when it is this lock's house, even though the house
        // record itself is kept below.
        String lastHouseId = LunaConfig.getConfig().getFavoriteHouseID();
        if (lastHouseId != null && lastHouseId.equals(lock.getHouseID())) {
            LunaConfig.getConfig().saveFavoriteHouse(null);
        }
        // Keypad rows are matched by lock ID, while rule rows further down are matched by the
        // lock's rule IDs.
        Delete.table(KeypadData.class, KeypadData_Table.lockID.eq(lock.getID()));
        new LockData(lock).delete();
        // The house may already be missing locally. When it is present, the lock is taken out of
        // it and the house is written back.
        House house = House.getFromDB(lock.getHouseID());
        if (house != null) {
            house.removeLock(lock);
            house.writeToDB();
        }

        Delete.table(RuleData.class, RuleData_Table.ruleID.in(lock.getRuleIDs()));
        // Only an existing stored location is deleted.
        BaseModel deviceLocation = DeviceLocation.ofDevice(lock.getID());
        if (deviceLocation != null) {
            deviceLocation.delete();
        }

        // The current user is invalidated and the lock's ID is dropped from the peripheral cache,
        // so neither keeps an entry for the removed lock.
        User.currentUser().invalidate();
        PeripheralInfoCache.getInstance().removePeripheralId(lock.getID());
    }

    /**
     * Lets resetLock's error handler tell the non-standalone case apart from other failures and
     * show a dialog specific to it.
     */
    public class MandatoryBluetoothConnectionException extends Exception {
        public MandatoryBluetoothConnectionException(String message) {
            super(message);
        }
    }
}
