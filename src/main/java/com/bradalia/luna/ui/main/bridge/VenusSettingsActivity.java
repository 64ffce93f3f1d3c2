/*
 * Shows settings for the bridge paired with one lock, identified by the lock ID passed in the
 * launch intent. onCreate loads the lock and its bridge, fills the firmware and serial fields,
 * refreshes them from getBridgeInfo, and loads the offline-notification switch from the server.
 * The disconnect and signal-strength handlers read the lock and bridge that onCreate stored. The
 * nested dialog reads signal strength for the same lock and reports errors through Lunabar
 * messages on this activity's coordinator layout.
 */
package com.bradalia.luna.ui.main.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.afollestad.materialdialogs.DialogAction;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.RemoteBridgeException;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.ui.BaseDialogFragment;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.libextensions.Lunabar;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;
import com.balysv.materialripple.MaterialRippleLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen for the Bridge attached to a lock.
 */
public class VenusSettingsActivity extends BaseActivity {
    /**
     * Static so that the nested SignalStrengthDialog logs through the same logger.
     */
    public static final Logger LOG = LoggerFactory.getLogger(VenusSettingsActivity.class);

    /**
     * Set by the Injector call at the start of onCreate; launchHelp reads it.
     */
    @Inject public BrandedUrlCreator brandedUrlCreator;

    @BindView(R.id.coordinatorLayout_a) public CoordinatorLayout coordinatorLayout;
    @BindView(R.id.wifi_settings_status_text) public TextView statusText;
    @BindView(R.id.wifi_settings_firmware_version_field) public TextView firmwareVersion;
    @BindView(R.id.wifi_settings_serial_number_field) public TextView serialNumber;
    @BindView(R.id.wifi_settings_offline_notifications_switch) public Switch offlineNotificationsSwitch;
    @BindView(R.id.wifi_settings_disconnect_button) public MaterialRippleLayout disconnectLockButton;
    @BindView(R.id.wifi_settings_spinner) public ProgressBar spinner;

    /**
     * Set once in onCreate; onDisconnect and onSignalStrengthClick read them.
     */
    public Lock lock;
    public Bridge bridge;

    /**
     * Puts the lock ID under the same extra key that onCreate reads back; the nested dialog uses
     * that key for its arguments too.
     */
    public static Intent createIntent(Context context, @NonNull String lockID) {
        return new Intent(context, VenusSettingsActivity.class).putExtra("com.bradalia.lock_extras_key", lockID);
    }

    @OnClick(R.id.wifi_settings_back_button_ripple)
    public void backButtonPressed() {
        onBackPressed();
    }

    @OnClick(R.id.wifi_settings_troubleshooting_ripple)
    public void launchHelp() {
        startActivity(brandedUrlCreator.getBrandedIntent(Urls.CONNECT_TROUBLESHOOTING));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first so that brandedUrlCreator is ready before anything later in
        // onCreate runs.
        Injector.get().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setup);
        // Binding needs the layout that was just set, and it must come before any view field is
        // touched below.
        ButterKnife.bind(this);

        // If the lookup yields null, the activity closes, and the return keeps the rest of
        // onCreate from dereferencing the lock.
        lock = Lock.getFromDB(getIntent().getStringExtra("com.bradalia.lock_extras_key"));
        if (lock == null) {
            LOG.error("Attempted to start WiFi Settings for a null lock. Quitting activity");
            finish();
            return;
        }

        bridge = lock.getBridge();
        if (bridge == null) {
            LOG.warn("Attempted to start WiFi settings for a null Bridge. Quitting activity");
            finish();
            return;
        }

        firmwareVersion.setText(bridge.firmVer);
        serialNumber.setText(bridge.getSerial());
        // MARS bridges hide the disconnect button, so onDisconnect can only be reached for other
        // models.
        if (bridge.getModel() == Bridge.Model.MARS) {
            disconnectLockButton.setVisibility(View.GONE);
        }
        statusText.setText(getString(R.string.LOCK_SETTINGS_venus_synced, lock.getName()));
        // The stored values show first and are rewritten on the main thread when getBridgeInfo
        // emits; a failure is only logged and leaves the stored values on screen.
        bridge.getBridgeInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(
                        updatedBridge -> {
                            LOG.debug("Updated Bridge information: {}", updatedBridge);
                            firmwareVersion.setText(bridge.firmVer);
                            serialNumber.setText(bridge.getSerial());
                        },
                        throwable -> LOG.warn("Error fetching Bridge Information", throwable));

        // Until the server answers, the switch keeps its layout default and has no listener, so a
        // toggle made before then sends nothing.
        AugustAPIClient.areOfflineNotificationsEnabled(lock.getBridge())
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(this))
                .subscribe(offlineNotificationsEnabled -> {
                    offlineNotificationsSwitch.setChecked(offlineNotificationsEnabled);
                    // The listener is attached only after setChecked, so restoring the server
                    // value is not sent back as a write request. Each later toggle sends one
                    // request, and on success it shows the offline notifications label followed by
                    // enabled or disabled.
                    offlineNotificationsSwitch.setOnCheckedChangeListener(
                            (buttonView, isChecked) -> AugustAPIClient.setOfflineNotificationsForBridge(lock.getBridge(), isChecked)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                                    .subscribe(o -> {
                                        String enabledOrDisabled = isChecked ? getString(R.string.enabled) :  getString(R.string.disabled);
                                        Lunabar.with(coordinatorLayout)
                                                .message(getString(R.string.offline_notifications) + enabledOrDisabled)
                                                .duration(-1)
                                                .show();
                                    }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR));
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    @OnClick(R.id.wifi_settings_disconnect_button)
    public void onDisconnect() {
        // The predicate given to observeButtonAction accepts only DialogAction.POSITIVE. After
        // that, the server disconnect runs, then a house sync for the lock's house, and only then
        // is the local lock updated and the activity closed. A failure at any step hides the
        // spinner and shows an error message.
        new RxMaterialDialogBuilder(this)
                .title(R.string.disconnect_august_connect)
                .content(R.string.disconnect_august_connect_content)
                .positiveText(R.string.yes_disconnect)
                .negativeText(R.string.never_mind)
                .observeButtonAction(action -> action == DialogAction.POSITIVE)
                .flatMapSingle(pair -> {
                    // The spinner appears only once the user has confirmed. It is hidden again
                    // only on failure, because success finishes the activity.
                    spinner.setVisibility(View.VISIBLE);
                    return AugustAPIClient.disconnectBridge(bridge.getID());
                })
                .flatMapSingle(o -> DatabaseSyncService.performHouseSync(getLifecycle(), this, lock.getHouseID()))
                .as(Rx.autoDispose(this))
                .subscribe(pair -> {
                    // The bridge is cleared locally only after both the disconnect and the house
                    // sync succeed, so a failed sync leaves the stored bridge in place.
                    lock.setBridge(null);
                    lock.writeToDB();
                    finish();
                }, throwable -> {
                    LOG.warn("Error disconnecting bridge {} from lock {}", bridge, lock, throwable);
                    // The chain has no observeOn, so the view changes in the error path are posted
                    // to the UI thread explicitly.
                    AugustUtils.runOnUiThread(this, () -> {
                        spinner.setVisibility(View.GONE);
                        Lunabar.with(coordinatorLayout)
                                .message(R.string.dialog_title_error)
                                .duration(0)
                                .show();
                    });
                });
    }

    @OnClick(R.id.wifi_settings_signal_strength_ripple)
    public void onSignalStrengthClick() {
        // Adds the dialog as a fragment tagged SignalStrength, with fades on both show and pop; no
        // back-stack entry is added here.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                                     android.R.animator.fade_in, android.R.animator.fade_out)
                .add(SignalStrengthDialog.newInstance(lock), "SignalStrength")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    /**
     * Reads live status for one lock through LunaBridgeController and shows its BLE RSSI, WiFi
     * RSSI and WiFi SNR.
     */
    public static class SignalStrengthDialog extends BaseDialogFragment {
        @BindView(R.id.signal_str_ble_rssi_field) public TextView bleRSSI;
        @BindView(R.id.signal_str_wifi_rssi_field) public TextView wifiRSSI;
        @BindView(R.id.signal_str_wifi_snr_field) public TextView wifiSNR;

        /**
         * Found in the host activity rather than in this dialog's view, so messages appear on the
         * activity's screen.
         */
        public CoordinatorLayout coordinatorLayout;

        /**
         * Only the lock ID goes into the arguments, so the dialog can look the lock up again in
         * onCreate, including after the fragment is recreated.
         */
        public static SignalStrengthDialog newInstance(@NonNull Lock lock) {
            Bundle arguments = new Bundle(1);
            arguments.putString("com.bradalia.lock_extras_key", lock.getID());

            SignalStrengthDialog dialog = new SignalStrengthDialog();
            dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Looks the lock up among the current user's locks, not in the database the activity
            // uses; a missing lock or bridge dismisses the dialog before any fetch starts.
            String lockID = getArguments().getString("com.bradalia.lock_extras_key");
            Lock lock = User.currentUser().getLock(lockID);
            if (lock == null) {
                LOG.error("Attempted to start WiFi Settings for a null lock. Quitting");
                dismiss();
                return;
            }

            if (lock.getBridge() == null) {
                LOG.warn("Attempted to start WiFi settings for a null Bridge. Quitting ");
                dismiss();
                return;
            }

            // The fetch begins here, before onCreateView has bound the text views that its
            // callbacks write.
            fetchSignalStrength(lock);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_signal_strength, container, false);
            ButterKnife.bind(this, view);
            // Same id that the host activity binds as its own coordinatorLayout.
            coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout_a);
            return view;
        }

        /**
         * If the status reports complete, each value is formatted by AugustUtils.formatRSSI;
         * otherwise all three fields read unknown. On an error, all three show the error title. A
         * RemoteBridgeException shows its own text, and any other error offers a retry that calls
         * this method again with the same lock.
         */
        public final void fetchSignalStrength(Lock lock) {
            LunaBridgeController.getInstance()
                    .getRemoteLockInfo(lock, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(this))
                    .subscribe(status -> {
                        String bleStr;
                        String wifiStr;
                        String snrStr;
                        if (status.isComplete()) {
                            bleStr = AugustUtils.formatRSSI(status.getBleRSSI());
                            wifiStr = AugustUtils.formatRSSI(status.getWifiRSSI());
                            snrStr = AugustUtils.formatRSSI(status.getWifiSNR());
                        } else {
                            bleStr = wifiStr = snrStr = getString(R.string.unknown);
                        }
                        bleRSSI.setText(bleStr);
                        wifiRSSI.setText(wifiStr);
                        wifiSNR.setText(snrStr);
                    }, e -> {
                        LOG.error("Error while connecting to bridge:", e);
                        // Runs through the host activity's UI thread before touching views or
                        // showing the message.
                        AugustUtils.runOnUiThread(getActivity(), () -> {
                            ViewCollections.run(Arrays.asList(bleRSSI, wifiRSSI, wifiSNR), (view, index) -> {
                                view.setText(R.string.dialog_title_error);
                            });
                            if (e instanceof RemoteBridgeException) {
                                RemoteBridgeException remoteBridgeException = (RemoteBridgeException) e;
                                Lunabar.with(coordinatorLayout)
                                        .message("Error: " + remoteBridgeException.toString())
                                        .duration(0)
                                        .show();
                            } else {
                                Lunabar.with(coordinatorLayout)
                                        .message(R.string.error_obtaining_status_from_device)
                                        .action(getString(R.string.dialog_retry), view -> fetchSignalStrength(lock))
                                        .duration(0)
                                        .show();
                            }
                        });
                    });
        }

        @OnClick(R.id.wifi_settings_back_button_ripple)
        public void onBackClicked() {
            dismiss();
        }
    }
}
