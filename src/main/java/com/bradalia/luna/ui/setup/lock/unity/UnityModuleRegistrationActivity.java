/*
 * Registers a lock's module over Bluetooth and then syncs its host lock data, on one screen whose
 * look is changed by applying other layout files' constraints to the same views. onCreate
 * validates the intent, picks the asset pack, loads the lock and calls runSetup. runSetup chains
 * the status check, the click-driven registration screens when the lock still reports Init,
 * optional PIN clearing, and syncHostLockInfo, which also registers the master PIN. Success
 * finishes with RESULT_OK. A false result shows an error screen and an error shows a dialog, and
 * both offer a retry that runs runSetup from the start.
 */
package com.bradalia.luna.ui.setup.lock.unity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.util.Pair;
import androidx.transition.TransitionManager;

import biweekly.util.ListMultimap;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothTimeoutException;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.bradalia.luna.ui.firstRun.onboarding.OnboardingType;
import com.bradalia.luna.ui.widgets.CustomBulletSpan;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.Truss;
import com.bradalia.luna.utils.assetProvider.AssetEnum;
import com.bradalia.luna.utils.assetProvider.AssetProvider;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnityModuleRegistrationActivity extends BaseActivity {

    public static final Logger logger = LoggerFactory.getLogger(UnityModuleRegistrationActivity.class);

    @BindView(R.id.header_action_bar_title)
    public TextView actionbarTitle;

    @BindDimen(R.dimen.default_bullet_radius)
    public int bulletRadius;

    @BindView(R.id.unity_module_registration_setup_hero)
    public ImageView heroImage;

    @BindView(R.id.unity_module_registration_root)
    public ConstraintLayout root;

    /**
     * One ConstraintSet is reused by every screen: each step clones a layout file's constraints
     * into it and applies them to root, so the same bound views are rearranged rather than a new
     * layout being inflated.
     */
    public final ConstraintSet constraintSet = new ConstraintSet();

    @BindView(R.id.unity_module_registration_title)
    public TextView title;

    @BindView(R.id.unity_module_registration_content)
    public TextView content;

    @BindView(R.id.unity_module_registration_button_positive)
    public TextView positive;

    @BindView(R.id.unity_module_registration_button_negative)
    public TextView negative;

    /**
     * Loaded in onCreate before runSetup; every Bluetooth and server call in the flow goes through
     * it.
     */
    public Lock lock;

    public @OnboardingType int onboardingType;

    public AssetProvider assetProvider;

    /**
     * Read from the intent; together with the type, it decides whether runSetup clears PIN codes.
     */
    public boolean clearCodes = false;

    /**
     * Only the help button on the error screen uses it.
     */
    @Inject public BrandedUrlCreator brandedUrlCreator;

    /**
     * The three extra keys must match the reads in onCreate; of these, only the lock id is
     * required.
     */
    public static Intent createIntent(Context context, String lockId, @OnboardingType int type, boolean clearCodes) {
        return new Intent(context, UnityModuleRegistrationActivity.class)
                .putExtra("com.bradalia.lock_extras_key", lockId)
                .putExtra("onboardingType", type)
                .putExtra("luna::clearCodes", clearCodes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Without a lock id, the activity finishes before any layout is set.
        if (i == null || !i.hasExtra("com.bradalia.lock_extras_key")) {
            finish();
            return;
        }

        String lockId = i.getStringExtra("com.bradalia.lock_extras_key");
        clearCodes = i.getBooleanExtra("luna::clearCodes", false);
        // NONE when absent, which falls into the default branch below.
        onboardingType = i.getIntExtra("onboardingType", OnboardingType.NONE);

        // The checking layout must exist before ButterKnife binds its views, and injection has to
        // happen before showErrorState can use brandedUrlCreator.
        setContentView(R.layout.activity_unity_module_registration_checking);
        ButterKnife.bind(UnityModuleRegistrationActivity.this);

        Injector.get().inject(this);

        final AssetProvider.AssetPack assetPack;
        switch (onboardingType) {
            case OnboardingType.NEW_DEVICE_ASL_YALE: {
                assetPack = AssetProvider.AssetPack.UNITY_INSTALLATION_YALE;
                break;
            }
            case OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD: {
                assetPack = AssetProvider.AssetPack.UNITY_INSTALLATION_EMTEK_KEYPAD;
                break;
            }
            case OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD: {
                assetPack = AssetProvider.AssetPack.UNITY_INSTALLATION_EMTEK_NO_KEYPAD;
                break;
            }
            default: {
                // Unknown types return before the lock is loaded and before runSetup, so the
                // screen stays inert. Every later switch on onboardingType can therefore assume
                // NEW_DEVICE_ASL_YALE, NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD or
                // NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD.
                return;
            }
        }
        assetProvider = AssetProvider.create(this, assetPack);
        // A lock id that is not in the database also finishes the activity, with no result set.
        lock = Lock.getFromDB(lockId);
        if (lock == null) {
            finish();
            return;
        }

        actionbarTitle.setText(R.string.action_bar_title_register_module);
        // This is reached only with a known type and a loaded lock, which all later steps rely on.
        runSetup();
    }

    @OnClick(R.id.header_action_bar_button)
    @Override
    public void onBackPressed() {
        // Back never finishes directly. The dialog's exit button cancels the setup, and resume has
        // no handler, so the running chain is left as it was.
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_setup_quite_title)
                .content(R.string.dialog_setup_quite_message)
                .positiveText(R.string.dialog_exit)
                .negativeText(R.string.dialog_resume)
                .onPositive((dialog, action) -> {
                    exitSetup();
                })
                .show();
    }

    public void runSetup() {
        // Each call builds a new chain, so retries from the error screen or the dialog start again
        // at the status check; doFinally re-enables the background sync that connectToLock turned
        // off.
        checkModuleRegistered()
                .flatMap(i -> {
                    // A module that is already registered skips the registration screens.
                    if (i) return Single.just(true);
                    else return runRegistrationFlow();
                })
                .flatMap(i -> {
                    // Codes are cleared only when the module is registered, clearing was requested
                    // and the type is not NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD.
                    if (i && clearCodes && onboardingType != OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD) {
                        // The next step drops the value this emits and only calls
                        // syncHostLockInfo, but an error here still ends in the error dialog.
                        return lock.clearPinCodesRx(true);
                    } else return Single.just(i);
                })
                .flatMap(v -> syncHostLockInfo())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> BackgroundSyncTask.setEnabled(true))
                .as(Rx.autoDispose(this))
                .subscribe(success -> {
                    // Example: a host info update that returns true with a master PIN step that
                    // returns false gives false and the error screen; two true values finish with
                    // RESULT_OK.
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    else {
                        showErrorState();
                    }
                }, t -> {
            // Errors reaching here include the timeouts rethrown by checkModuleRegistered and
            // failures of the clearing or sync steps.
            logger.error("Unity Module Setup Failed", t);
            showErrorDialog();
        });
    }

    /**
     * runSetup subscribes to this after checkModuleRegistered's observeOn(mainThread), so its view
     * changes run on the main thread. Each Single.defer calls Rx.clickRxSingle only after the
     * preceding screen change has run, so each screen waits for its own positive click. The second
     * screen picks the keypad or no-keypad instruction array by onboardingType.
     */
    public Single<Boolean> runRegistrationFlow() {
        // The bound dimension is already in pixels and is used as the bullet radius
        int bulletRadiusPx = bulletRadius;
        return Completable.fromAction(() -> {
            constraintSet.clone(UnityModuleRegistrationActivity.this, R.layout.activity_unity_module_registration_register);
            TransitionManager.beginDelayedTransition(root);
            constraintSet.applyTo(root);
            title.setText(R.string.unity_module_registration_title_battery);
            heroImage.setImageDrawable(assetProvider.getAsset(AssetEnum.UnitySetup.REGISTRATION_BATTERIES));
            String[] instructions = getResources().getStringArray(R.array.unity_module_registration_instructions_battery);
            content.setText(buildInstructions(instructions, bulletRadiusPx));
            positive.setText(R.string.my_lock_has_started);
        }).andThen(Single.defer(() -> Rx.clickRxSingle(positive)))
                .flatMapCompletable(v -> Completable.fromAction(() -> {
                    constraintSet.clone(UnityModuleRegistrationActivity.this, R.layout.activity_unity_module_registration_register);
                    TransitionManager.beginDelayedTransition(root);
                    constraintSet.applyTo(root);
                    title.setText(R.string.unity_module_registration_title_2);
                    heroImage.setImageDrawable(assetProvider.getAsset(AssetEnum.UnitySetup.REGISTRATION_AUTH));
                    int instructionsRes;
                    switch (onboardingType) {
                        case OnboardingType.NEW_DEVICE_ASL_YALE:
                        case OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_KEYPAD:
                            instructionsRes = R.array.unity_module_registration_instructions_keypad;
                            break;
                        case OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD:
                            instructionsRes = R.array.unity_module_registration_instructions_no_keypad;
                            break;
                        default:
                            return;
                    }
                    content.setText(buildInstructions(getResources().getStringArray(instructionsRes), bulletRadiusPx));
                    positive.setText(R.string.unity_module_registration_button_continue);
                }))
                .andThen(Single.defer(() -> Rx.clickRxSingle(positive)))
                .flatMap(v -> checkModuleRegistered())
                .flatMap(registered -> registered ? Single.just(true) : runRegistrationFlow());
    }

    public final void exitSetup() {
        // The back dialog and the error dialog's quit button both end here.
        setResult(RESULT_CANCELED);
        finish();
    }

    // Emits true when the lock reports a state other than Init, i.e. the module is already registered
    public Single<Boolean> checkModuleRegistered() {
        // The checking layout is reapplied on every check, so a retry or a repeated registration
        // pass returns to this screen while it connects.
        return Completable.fromAction(() -> {
            constraintSet.clone(UnityModuleRegistrationActivity.this, R.layout.activity_unity_module_registration_checking);
            TransitionManager.beginDelayedTransition(root);
            constraintSet.applyTo(root);
            heroImage.setImageDrawable(assetProvider.getAsset(AssetEnum.UnitySetup.HOST_INSTALLATION));
        }).andThen(Single.defer(UnityModuleRegistrationActivity.this::connectToLock))
                .flatMap(Lock::sendGetLockStatusRx)
                .map(state -> state != LockState.Init)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(t -> {
                    // Timeouts are thrown again, so they reach runSetup's error dialog as errors
                    // instead of being read as an unregistered module; any other failure is logged
                    // and returns false, which sends the user into runRegistrationFlow.
                    if (t instanceof BluetoothTimeoutException || t instanceof TimeoutException) {
                        throw (Exception) t;
                    } else {
                        logger.error("Unity Module Setup Checking failed", t);
                        return false;
                    }
                });
    }

    /**
     * NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD skips the master PIN entirely. Otherwise the code read
     * from the lock is sent to the server twice, as "intent" and then "commit". A Bluetooth timeout
     * asks the user to retry and recurses without limit; any other error yields false.
     */
    public Single<Boolean> registerMasterPin() {
        if (onboardingType == OnboardingType.NEW_DEVICE_ASL_UNITY_EMTEK_NO_KEYPAD) {
            return Single.just(true);
        } else {
            // The lock's master code pair becomes a CREATED EntryCode for a master PIN user;
            // passEntryCode drops the "intent" response, so the "commit" call posts the same
            // EntryCode.
            return lock.sendGetUnityMasterKeyCode()
                    .map(info -> new EntryCode(info.first, info.second, EntryCodeState.CREATED, new EntryCodeSchedule(), EntryCodeUser.createMasterPinUser()))
                    .flatMap(code -> AugustAPIClient.updateEntryCodeState(lock, code, EntryCodeSequenceDriver.StateCommand.LOAD, "intent").map(
                            multimap -> passEntryCode(code, multimap)))
                    .flatMap(code -> AugustAPIClient.updateEntryCodeState(lock, code, EntryCodeSequenceDriver.StateCommand.LOAD,
                            "commit"))
                    .map(t -> true)
                    .onErrorResumeNext(t -> {
                        if (t instanceof BluetoothTimeoutException) {
                            // The dialog cannot be dismissed; its first emitted button action, or
                            // the null pair if it completes without one, starts a new attempt.
                            return new RxMaterialDialogBuilder(this)
                                    .title(R.string.unity_registration_master_pin_title)
                                    .content(R.string.unity_registration_master_pin_body)
                                    .positiveText(R.string.retry)
                                    .cancelable(false)
                                    .observeButtonAction()
                                    .first(Pair.create(null, null))
                                    .flatMap(v -> registerMasterPin());
                        } else return Single.just(false);
                    });
        }
    }

    public Single<Lock> connectToLock() {
        // Subscribing turns background sync off, and runSetup's doFinally turns it back on.
        return lock.openBLConnection(null)
                .doOnSubscribe(v -> BackgroundSyncTask.setEnabled(false))
                .switchMap(lockState -> {
                    // A state that carries a connection error becomes a BluetoothException whose
                    // message is the error's toString(), and the retry below handles it.
                    Enum error = lockState.getBluetoothConnectionError();
                    if (error == null) {
                        return Flowable.just(lockState);
                    } else {
                        String errorString = error.toString();
                        return Flowable.error(new BluetoothException(errorString));
                    }
                })
                        .timeout(10, TimeUnit.SECONDS)
                .retryWhen(ff -> ff.flatMap(t -> {
                    logger.warn("There was an error connecting to the lock", t);
                    if (t instanceof BluetoothException) {
                        return Flowable.timer(2, TimeUnit.SECONDS);
                    } else return Flowable.error(t);
                }))
                .to(new FlowableToSingle<>(Lock::hasOpenBLConnection));
    }

    public void showErrorState() {
        // The error layout's constraints replace the current ones, and both buttons get new labels
        // and listeners.
        constraintSet.clone(UnityModuleRegistrationActivity.this, R.layout.activity_unity_module_registration_error);
        TransitionManager.beginDelayedTransition(root);
        constraintSet.applyTo(root);
        title.setText(R.string.unity_module_registration_error_title);
        positive.setText(R.string.unity_module_registration_button_try_again);
        negative.setText(R.string.unity_module_registration_button_get_help);

        negative.setOnClickListener(v -> {
            startActivity(brandedUrlCreator.getBrandedIntent(Urls.MODULE_TROUBLESHOOTING));
        });

        // setOnClickListener replaces any earlier listener on the button; retry restarts runSetup
        // from the status check.
        positive.setOnClickListener(v -> {
            runSetup();
        });


    }

    public final void showErrorDialog() {
        // The dialog cannot be dismissed, so the user must either retry, which calls runSetup
        // again, or quit through exitSetup.
        AugustUtils.runOnUiThread(this, () -> new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_error)
                .content(R.string.dialog_message_connection_fail)
                .positiveText(R.string.dialog_retry)
                .negativeText(R.string.all_dialog_quit)
                .onPositive((dialog, which) -> runSetup())
                .onNegative((dialog, which) -> exitSetup())
                .cancelable(false)
                .show());
    }


    /**
     * concatWith subscribes to registerMasterPin only after the host lock info update has emitted,
     * and reduce ANDs the results. Example: true then false gives false. toSingle(true) supplies
     * true only if nothing is emitted.
     */
    public Single<Boolean> syncHostLockInfo() {
        return lock.sendGetUnityHostLockInfo()
                .flatMap(hostLockInfo -> lock.updateHostLockInfo(hostLockInfo))
                .concatWith(registerMasterPin())
                .reduce((aBoolean, aBoolean2) -> aBoolean && aBoolean2)
                .toSingle(true);
    }

    /**
     * Each string gets its own bullet span covering the string and its trailing newline, built
     * from the values 20 and radius. Example: {"A", "B"} gives "A\nB\n" with two bullets.
     */
    public static CharSequence buildInstructions(String[] instructions, int radius) {
        Truss truss = new Truss();
        for (String x : instructions) {
            truss.pushSpan(new CustomBulletSpan(20, radius)).append(x).append("\n").popSpan();
        }
        return truss.build();
    }

    /**
     * Returns the code unchanged and ignores the server's multimap, so the commit call sends the
     * same EntryCode that went with "intent".
     */
    public static EntryCode passEntryCode(EntryCode code, ListMultimap multimap) throws Exception {
        return code;
    }
}
