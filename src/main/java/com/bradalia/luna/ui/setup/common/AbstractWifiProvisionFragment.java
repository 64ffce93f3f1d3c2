/*
 * Drives Wifi provisioning of a bridge or doorbell: it lists nearby networks, lets the user pick
 * one and type its password, switches the phone to the device's own network, posts the
 * credentials, returns the phone to its former network and waits for the device to come online.
 * getInstance builds the subclass and its arguments, onCreate reads them back, and onCreateView
 * starts both the scan and the provisioning chain. startProvisioning runs the password prompt, the
 * assistant, saved-network and write-settings checks, provisionDevice and awaitDeviceOnline in
 * that order. The result reaches callers of signal() through setupComplete, and subclasses shape
 * the progress screen through the onWifiConfig hooks.
 */
package com.bradalia.luna.ui.setup.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.libextensions.Opt;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.setupMetrics.SetupMetricsViewModel;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustWiFiDevice;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.setup.bridge.VenusSetupActivity;
import com.bradalia.luna.ui.setup.bridge.VenusWifiProvisionFragment;
import com.bradalia.luna.ui.setup.doorbell.MarsSetupActivity;
import com.bradalia.luna.ui.setup.doorbell.MarsWifiProvisionFragment;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.RxWifiManager;
import com.bradalia.luna.utils.rx.ObservableToSingle;
import com.bradalia.luna.utils.rx.RetryWithDelay;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;
import com.google.gson.JsonObject;

import app.base.core.network.util.NetworkHelper;
import app.base.core.ui.setup.wizard.WatchdogContentObserver;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;
import io.reactivex.subjects.CompletableSubject;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment responsible for contacting the provided hub and telling it the Wifi
 * credentials of the Wifi network that it should connect to.
 */
public abstract class AbstractWifiProvisionFragment extends BaseFragment {
    /**
     * Shared by the static helpers and the nested row holder as well as the instance methods.
     */
    public static final Logger LOG = LoggerFactory.getLogger(AbstractWifiProvisionFragment.class);

    public RecyclerView accessPointList;
    public SwipeRefreshLayout refreshLayout;
    public FrameLayout frame;
    /**
     * scanSubscription is replaced on every rescan and actionSubscription holds the single
     * provisioning chain; onDestroyView disposes both.
     */
    public Disposable scanSubscription, actionSubscription;

    /**
     * Read from the arguments in onCreate; it picks the loader for targetDevice and the error type
     * used when the device never comes online.
     */
    public AugDeviceType deviceType;
    /**
     * Created in onCreateView before either the scan or startProvisioning runs; its
     * selectedPosition is what lets a footer click through.
     */
    public AccessPointAdapter adapter;

    /**
     * The SSID of the device's own Wifi network.
     */
    public String ssid;

    /**
     * The BSSID of the device's own Wifi network.
     */

    public String bssid;

    /**
     * The device being provisioned.
     */
    public AugDevice targetDevice;

    /**
     * The LOCK paired with the device, if any.
     */
    public Lock lock;
    /**
     * The ID of the Wifi network we were connected to originally.
     */
    public int connectedNetworkId;

    /**
     * Scoped to the activity, so it is shared with the other fragments of that activity; steps
     * name themselves with setCurrentEvent and record results with logNextSetupEvent.
     */
    public SetupMetricsViewModel metricsViewModel;

    /**
     * Set by Injector in onCreate; disabled when the switch to the device network is subscribed
     * and enabled again after the return, and once more whenever the provisioning chain ends.
     */
    @Inject
    public RxDataStreamMediator dataStreamMediator;

    /**
     * Completes after the device comes online and errors when provisioning or a scan fails; only
     * the first terminal signal counts, and a caller subscribing later still receives it.
     */
    public CompletableSubject setupComplete = CompletableSubject.create();

    /**
     * Found in onCreateView before startProvisioning subscribes to its clicks.
     */
    public TextView footerButton;

    /** The progress screen shown while the device is provisioned, bound by each subclass's binding. */
    public ViewSwitcher heroSwitcher;
    /**
     * Bound only when onBeginWifiConfig runs, so it stays null until provisioning starts;
     * onWifiConfigError checks it for that reason.
     */
    public TextSwitcher textSwitcher;
    /**
     * Receives the step messages from onWifiConfigStatusUpdate and onWifiConfigComplete.
     */
    public TextView progressText;
    /**
     * Shown while provisioning runs and hidden when an error message replaces it.
     */
    public LinearLayout progressContainer;
    public LinearLayout buttonContainer;
    public TextView positiveButton;
    public TextView neutralButton;

    /**
     * Picks the subclass from the device type and packs the arguments onCreate reads back. Only a
     * bridge carries the paired lock's ID, and any other type than bridge or doorbell throws
     * IllegalArgumentException. T is chosen by the caller and the cast is unchecked, so a caller
     * expecting the other subclass fails with ClassCastException at its own assignment.
     */
    public static <T extends AbstractWifiProvisionFragment> T getInstance(AugDevice device, String ssid, String bssid, Lock pairedLock) {
        // Four entries are always written; a bridge with a lock adds a fifth, which the initial
        // capacity only presizes for.
        Bundle bundle = new Bundle(4);
        AbstractWifiProvisionFragment fragment;

        switch (device.getDeviceType()) {
            case BRIDGE:
                fragment = new VenusWifiProvisionFragment();
                if (pairedLock != null) {
                    bundle.putString("com.bradalia.lock_extras_key", pairedLock.getID());
                }
                break;
            case DOORBELL:
                fragment = new MarsWifiProvisionFragment();
                break;
            default:
                throw new IllegalArgumentException("Can only provision Venus and Mars.");
        }

        // The keys written here must match the ones onCreate reads; the device type also decides
        // which table onCreate loads targetDevice from.
        bundle.putParcelable(AugDeviceType.KEY_DEVICE_TYPE, device.getDeviceType());
        bundle.putString("wifisetup.deviceID", device.getID());
        bundle.putString("wifisetup.ssid", ssid);
        bundle.putString("wifisetup.bssid", bssid);
        fragment.setArguments(bundle);
        return (T) fragment;
    }

    /*
     *   Override these to filter the scanned networks
     *  based on product type supported in the flow.
     */
    public Single<List<ScanResult>> filterScanResults(List<ScanResult> scanResults) {
        // The default passes the list through unchanged. scanNetworks removes entries from and
        // sorts whatever this returns, so an override must hand back a mutable list.
        return Single.just(scanResults);
    }

    /*
     *   Override these methods to provide the screen displayed
     *   while device is provisioned with Wifi
     */
    public void onBeginWifiConfig(LayoutInflater inflater, ViewGroup parent, String ssid) {
        // Attaches the progress layout straight into the given parent (the frame) and binds this
        // fragment's progress views from it, which is what makes textSwitcher and progressText
        // non-null for the later hooks.
        View view = inflater.inflate(R.layout.ui_fragment_wifi_provision, parent, true);
        ButterKnife.bind(this, view);
        // setCurrentText swaps the text without the switcher's animation.
        textSwitcher.setCurrentText(getString(R.string.ui_wifi_provision_sending, ssid));
        // The button row stays hidden while work is in progress and only the progress rows are
        // visible.
        buttonContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called after the credentials were posted and the phone has come back; true leads to success,
     * false to the never-came-online error, built with 6 for a bridge and 5 for a doorbell.
     */
    public abstract Single<Boolean> awaitDeviceOnline(@Nullable Lock l, AugDevice d);

    public void onWifiConfigComplete(String data) {
        // Runs on the UI thread after the return to the original network; data is the device's own
        // SSID and is not shown by this default.
        progressText.setText(R.string.ui_wifi_provision_waiting_online);
    }

    /**
     * Shows the error text and hides the progress only when the progress views were bound, then
     * passes the same error on, so as the chain's onErrorResumeNext handler it changes the screen
     * but not the outcome. The never-online path calls it directly and then once more through
     * onErrorResumeNext with the same error.
     */
    public Single<Boolean> onWifiConfigError(Throwable error) {
        if (textSwitcher != null) {
            textSwitcher.setText(error.getMessage());
            progressContainer.setVisibility(View.GONE);
        }
        return Single.error(error);
    }

    public void onWifiConfigStatusUpdate(String data, int state) {
        // State 1 shows the joining message and ignores data; any other state shows the returning
        // message with data. provisionDevice sends 1 with the chosen home SSID when the switch
        // starts and when it succeeds, and 0 with the original SSID on the way back.
        progressText.setText(state == 1
                ? getString(R.string.ui_wifi_provision_joining_device)
                : getString(R.string.ui_wifi_provision_returning, data));
    }


    /**
     * Drops its second argument, the write-settings result, and returns the credentials pair
     * unchanged, so provisionDevice always receives the SSID and password.
     */
    public static Pair keepPair(Pair pair, Object o) throws Exception {
        return pair;
    }

    /**
     * Opens the system location settings, then hands back the Completable that waits for a usable
     * location mode; the dialog pair is not used.
     */
    public static CompletableSource openLocationSettings(Context context, Completable onLocationChanged, Pair useless) throws Exception {
        Intent locationSettingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(locationSettingsIntent);
        return onLocationChanged;
    }

    /**
     * Completes at once unless location mode is off or sensors-only. Otherwise a non-cancelable
     * dialog asks the user to turn location on, and the result completes when a mode-change
     * broadcast reports battery-saving or high-accuracy mode.
     */
    public static Completable checkGPSEnabled(final Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        // An unset mode is read as off.
        int locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF
                || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
            LOG.debug("Location is not enabled!");
            // The receiver is registered only when someone subscribes and unregistered on
            // disposal, so it lives just as long as the wait.
            Completable onLocationChanged = Completable.create(emitter -> {
                BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (Objects.equals(intent.getAction(), LocationManager.MODE_CHANGED_ACTION)) {
                            int locationMode1 = android.provider.Settings.Secure.getInt(contentResolver,
                                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                            LOG.debug("received Location broadcast - new setting: {}", locationMode1);
                            // Sensors-only still does not complete the wait, matching the check
                            // that opened the dialog.
                            if (locationMode1 == Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                                    || locationMode1 == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                emitter.onComplete();
                            }
                        }
                    }
                };
                context.registerReceiver(locationBroadcastReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
                emitter.setDisposable(Disposables.fromAction(() -> context.unregisterReceiver(locationBroadcastReceiver)));
            });

            // Each button press from observeButtonAction launches the location settings and
            // subscribes to the wait for a mode change.
            return new RxMaterialDialogBuilder(context)
                    .title(R.string.location_services_enable)
                    .content(R.string.require_location_for_scanning_devices)
                    .positiveText(R.string.location_settings)
                    .cancelable(false)
                    .observeButtonAction()
                    .flatMapCompletable(pair -> openLocationSettings(context, onLocationChanged, pair));
        } else {
            LOG.debug("Location is enabled!");
            return Completable.complete();
        }
    }

    /**
     * Makes the quoted part of the text bold.
     */
    public static void setFormattedText(TextView textView, String string) {
        // The bold span runs from the first quote up to, but not including, the last one: for Join
        // "Home" now, indexOf gives 5 and lastIndexOf gives 10, so the characters 5 to 9, the
        // opening quote and Home, turn bold.
        int start = string.indexOf('\"');
        int end = string.lastIndexOf('\"');
        SpannableStringBuilder spanString = new SpannableStringBuilder(string);
        spanString.setSpan(new StyleSpan(Typeface.BOLD),
                start, end, 0);
        textView.setText(spanString);
    }

    /**
     * If there is a Wifi watchdog installed (ahem, Samsung), that tries to switch us back to an internet-capable
     * wifi network, let's notify the user that we need it disabled
     *
     * @return a Completable that completes right away if no watchdog is enabled; otherwise a dialog is shown
     * and it completes once the user cancels or the watchdog's setting changes
     */
    public final Completable checkNetworkAssistants() {
        // Both assistant settings are read once, when this method is called, rather than when the
        // Completable is subscribed.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        final String watchdogEnabled;

        final boolean smartNetworkSwitchingEnabled;
        // Only one manufacturer's watchdog setting is read, compared without case and after
        // trimming; on any other device it counts as disabled.
        String wifiWDMfct = Build.MANUFACTURER.trim();
        if (wifiWDMfct.equalsIgnoreCase("Samsung")){
            // The constant is looked up by reflection and falls back to the literal key when the
            // field isn't there.
            watchdogEnabled = getSettingConstant(Settings.Secure.class,
                    "WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED", "wifi_watchdog_poor_network_test_enabled");
            // A missing value reads as -2, so only a positive stored value counts as enabled.
            smartNetworkSwitchingEnabled = Settings.Secure.getInt(contentResolver,
                    watchdogEnabled, -2) > 0;
        } else {
            watchdogEnabled = null;
            smartNetworkSwitchingEnabled = false;
        }

        /*
         * This is the setting for Google's Wifi Network Assistant
         */
        final String googleConnectivityToggle = getSettingConstant(Settings.Global.class,
                "NETWORK_SCORER_APP", "network_scorer_app");

        // Any non-null value stored for the scorer app counts as enabled.
        final boolean googleNetworkSwitchingEnabled = Settings.Global.getString(contentResolver,
                googleConnectivityToggle) != null;

        // With neither assistant on, the Completable finishes at once and no dialog is shown.
        if (!(smartNetworkSwitchingEnabled || googleNetworkSwitchingEnabled)) {
            return Completable.complete();
        } else {
            final String name, settings;
            final Intent intent;
            final Uri contentObserveUri;
            // When both are enabled the watchdog wins: the dialog names it, opens the Wifi
            // settings, and observes only its setting.
            if (smartNetworkSwitchingEnabled) {
                name = getResources().getString(R.string.smart_network_switch);
                settings = Settings.ACTION_WIFI_SETTINGS;
                intent = new Intent().setAction(settings);
                contentObserveUri = Settings.Secure.getUriFor(watchdogEnabled);
                LOG.debug("smart network switch is enabled!");
            } else {
                name = getResources().getString(R.string.google_wifi_assistant);
                // This settings action may not exist on a phone; the positive handler below falls
                // back to the general settings screen when starting it throws.
                settings = "com.google.android.apps.gcs.action.NETWORKING_SETTINGS";
                intent = new Intent().setAction(settings);
                contentObserveUri = Settings.Global.getUriFor(googleConnectivityToggle);
                LOG.debug("Google Connectivity Services is enabled!");
            }
            // Non-cancelable, so the only ways out are the two buttons or a change of the observed
            // setting; the content names the device as the connect product for a bridge and the
            // doorbell cam otherwise.
            final MaterialDialog watchdogEnabledMessage = new MaterialDialog.Builder(getActivity())
                    .cancelable(false)
                    .title(getString(R.string.wifi_setup_watchdog_dialog_title, name))
                    .content(getString(R.string.wifi_setup_watchdog_dialog_content,
                            name, getString(targetDevice.getDeviceType() == AugDeviceType.BRIDGE ? R.string.connect : R.string.doorbell_cam)))
                    .positiveText(R.string.open_network_settings)
                    .negativeText(R.string.au_wizard_cancel_setup)
                    .onPositive((dialog, which1) -> {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            LOG.error("Error starting {}", intent, e);
                            // The fallback is started only while the fragment is still attached to
                            // an activity.
                            if (getActivity() != null && isAdded()) {
                                startActivity(new Intent().setAction(Settings.ACTION_SETTINGS));
                            }
                        }
                    })
                    .stackingBehavior(StackingBehavior.ADAPTIVE)
                    .build();

            // Apart from the cancel error below, ending this Completable is left to
            // WatchdogContentObserver, which is handed the fragment, the dialog, the emitter and
            // the resolver.
            return Completable.create(emitter -> {
                watchdogEnabledMessage.getActionButton(DialogAction.NEGATIVE)
                        .setOnClickListener(v -> {
                            // Cancel closes the dialog, leaves the screen through a back press
                            // and then ends this Completable with an error.
                            watchdogEnabledMessage.dismiss();
                            getActivity().onBackPressed();
                            emitter.onError(new CancellationException("Setup cancelled"));
                        });

                final ContentObserver contentObserver = new WatchdogContentObserver(this,
                        null, contentObserveUri, watchdogEnabledMessage, emitter, contentResolver);
                // Passing true also reports changes to URIs below the setting's URI.
                contentResolver.registerContentObserver(contentObserveUri, true, contentObserver);
                watchdogEnabledMessage.show();
                // Disposal unregisters the observer that was registered on subscription.
                emitter.setDisposable(Disposables.fromAction(
                        () -> contentResolver.unregisterContentObserver(contentObserver)));
            });
        }

    }


    /**
     * Asks for write-settings permission only on API 23 with release string exactly 6.0 when
     * canWrite is false; every other phone gets false at once. Whatever it returns is dropped by
     * keepPair in startProvisioning.
     */
    @SuppressLint("NewApi")
    @UiThread
    public final Single<?> requestWriteSettingsPermission() {
        final FragmentActivity activity = getActivity();

        LOG.debug("Phone is running Android API {}; Release Version {}", Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
        // The API check comes first and && short-circuits, because Settings.System.canWrite only
        // exists from API 23.
        LOG.debug("System.canWrite is {}", Build.VERSION.SDK_INT >= 23 && Settings.System.canWrite(activity));

        if (Build.VERSION.SDK_INT == 23 && Build.VERSION.RELEASE.equals("6.0") && !Settings.System.canWrite(activity)) {
            final String packageName = activity.getPackageName();
            LOG.debug("requesting SETTINGS_WRITE permissions...");
            // Only positive presses pass the filter; each one opens the app's write-settings
            // screen and starts an app-ops watcher.
            return new RxMaterialDialogBuilder(activity)
                    .title(R.string.grant_permission_to_continue)
                    .content(R.string.marshmallow_6_0_permission_dialog)
                    .positiveText(R.string.open_permission_settings)
                    .cancelable(false)
                    .observeButtonAction(buttonAction -> buttonAction == DialogAction.POSITIVE)
                    .flatMap(unused -> {
                        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + packageName)));
                        LOG.debug("showed dialog, now waiting for the user to toggle the switch!");
                        // Emits true every time the write-settings op changes for this package;
                        // disposal stops the watcher.
                        return Observable.create(emitter -> {
                            final AppOpsManager appOpsManager = (AppOpsManager)
                                    activity.getSystemService(Context.APP_OPS_SERVICE);
                            final AppOpsManager.OnOpChangedListener opChangedListener =
                                    (op, packageName1) -> emitter.onNext(Boolean.TRUE);

                            appOpsManager.startWatchingMode(
                                    AppOpsManager.permissionToOp(Manifest.permission.WRITE_SETTINGS),
                                    packageName,
                                    opChangedListener);

                            emitter.setDisposable(Disposables.fromAction(() ->
                                    appOpsManager.stopWatchingMode(opChangedListener)));
                        });
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(unused -> LOG.debug("user toggled something - checking!"))
                    .to(new ObservableToSingle<>(unused -> Settings.System.canWrite(activity)));
        }
        return Single.just(Boolean.FALSE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so dataStreamMediator is already set during the
        // base class's own setup.
        Injector.get().inject(this);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        ssid = bundle.getString("wifisetup.ssid");
        bssid = bundle.getString("wifisetup.bssid");
        String lockId = bundle.getString("com.bradalia.lock_extras_key");
        // A doorbell's arguments carry no lock ID, and neither does a bridge without a paired
        // lock.
        lock = Lock.getFromDB(lockId);
        String deviceId = bundle.getString("wifisetup.deviceID");

        // getInstance only writes BRIDGE or DOORBELL, so the two cases below cover every value it
        // produces.
        deviceType = bundle.getParcelable(AugDeviceType.KEY_DEVICE_TYPE);
        switch (deviceType) {
            case BRIDGE:
                targetDevice = Bridge.getFromDB(deviceId);
                break;
            case DOORBELL:
                targetDevice = Doorbell.getFromDB(deviceId);
                break;
        }
        // Taken from the activity so all setup steps in that activity share one metrics model.
        metricsViewModel = ViewModelProviders.of(getActivity()).get(SetupMetricsViewModel.class);
    }

    /*
     * Removes every saved network with the device's SSID. If one of them can't be removed,
     * the user is asked to forget it in the Wifi settings.
     */
    public final Completable forgetConfiguredNetwork() {
        // Set only when a matching saved network could not be removed, which is what triggers the
        // prompt.
        boolean networkFound = false;
        final WifiConfiguration arlo = new WifiConfiguration();
        // Saved configurations keep the SSID in double quotes, so Home is compared as "Home".
        arlo.SSID = "\"" + ssid + "\"";
        arlo.BSSID = bssid;
        arlo.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        final WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);

        List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();

        // Every saved network with the device's SSID is removed; the first removal that fails
        // stops the loop.
        for (WifiConfiguration currentNetwork : configuredNetworks) {
            if (currentNetwork.SSID.equals(arlo.SSID)) {
                if (!wifi.removeNetwork(currentNetwork.networkId)) {
                    LOG.debug("Phone is already configured for {}; and we couldn't remove it!",
                            currentNetwork.SSID);
                    networkFound = true;
                    break;
                }
            }
        }

        if (networkFound) {
            // The dialog stays open after a press and only the first press is handled.
            LOG.debug("Prompting user to remove network");
            // we were unable to remove the configured network - prompt the user to manually remove
            // the offending Wifi network before continuing
            return new RxMaterialDialogBuilder(getActivity())
                    .title(getString(R.string.wifi_setup_forget_network_title, arlo.SSID))
                    .content(R.string.wifi_setup_forget_network_content, arlo.SSID)
                    .cancelable(false)
                    .autoDismiss(false)
                    .positiveText(R.string.goto_wifi_settings)
                    .neutralText(R.string.ok_i_did_it)
                    .stackingBehavior(StackingBehavior.ADAPTIVE)
                    .observeButtonAction()
                    .firstElement()
                    .flatMapCompletable(pair -> {
                        // Positive opens the Wifi settings, with the general settings as fallback,
                        // and completes at once; neutral dismisses the dialog and runs the whole
                        // check again, which shows a fresh dialog if a removal still fails.
                        if (pair.second == DialogAction.POSITIVE) {
                            try {
                                startActivity(new Intent().setAction(Settings.ACTION_WIFI_SETTINGS));
                            } catch (Exception e) {
                                LOG.error("Error starting Wifi Settings", e);
                                startActivity(new Intent().setAction(Settings.ACTION_SETTINGS));
                            }
                            return Completable.complete();
                        } else {
                            pair.first.dismiss();
                            return forgetConfiguredNetwork();
                        }
                    });
        } else {
            return Completable.complete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached to the container here; the fragment framework adds the returned view.
        final View view = inflater.inflate(R.layout.fragment_bridge_wifi_setup, container, false);

        accessPointList = view.findViewById(R.id.bridge_wifi_config_recycler);
        refreshLayout = view.findViewById(R.id.bridge_wifi_config_refresh);
        frame = view.findViewById(R.id.bridge_wifi_frame);
        TextView title = view.findViewById(R.id.bridge_wifi_config_title);
        footerButton = view.findViewById(R.id.footer_right_button);

        // The title names the connect product for a bridge and the doorbell cam otherwise.
        title.setText(getString(R.string.VENUS_SETUP_wifi_setup_title, targetDevice.getDeviceType() == AugDeviceType.BRIDGE ?
                getString(R.string.connect) : getString(R.string.doorbell_cam)));

        adapter = new AccessPointAdapter();
        // An empty list first, so getItemCount has a list before the first scan returns.
        adapter.setAccessPoints(Collections.emptyList());
        accessPointList.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),
                layoutManager.getOrientation());
        accessPointList.addItemDecoration(decoration);
        accessPointList.setLayoutManager(layoutManager);
        // Row count changes never resize the list view itself.
        accessPointList.setHasFixedSize(true);

        // The spinner is turned on before the first scan; the scan's result or error turns it off.
        refreshLayout.setRefreshing(true);
        scanNetworks();

        // Pull-to-refresh logs a retry and scans again; scanNetworks disposes the earlier scan
        // first.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(true);
            metricsViewModel.logNextSetupEvent("Retry");
            scanNetworks();
        });

        // Subscribes right away, but nothing happens until the footer is clicked with a row
        // selected.
        startProvisioning();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing both here stops a running scan or provisioning chain once the view is gone.
        AugustUtils.safeUnsubscribe(scanSubscription, actionSubscription);
        super.onDestroyView();
    }

    public Completable signal() {
        // hide() hands out a view that can't complete or fail the subject.
        return setupComplete.hide();
    }

    @SuppressLint("CheckResult")
    public final void startProvisioning() {

        // Clicks with no selection, where selectedPosition is -1, are dropped; firstOrError takes
        // the first click that has one.
        actionSubscription = Rx.clickRx(footerButton)
                .filter(ignored -> adapter.selectedPosition >= 0)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ignored -> {
                    final AccessPointAdapter data = adapter;
                    // The list and the selection are read at click time, so a rescan before the
                    // click is taken into account.
                    return promptForPassword(data.accessPoints.get(data.selectedPosition));
                })
                // A cancelled password prompt waits for the next footer click.
                .retry(e -> e instanceof CancellationException)
                .flatMap(credentials -> {
                    LOG.debug("checking watchdogs...");
                    // Runs the assistant check, then the removal of saved device networks, then
                    // the write-settings request, each starting only after the previous one
                    // finished; defer matters because forgetConfiguredNetwork removes networks as
                    // soon as it is called.
                    return checkNetworkAssistants().andThen(Completable.defer(this::forgetConfiguredNetwork))
                            .observeOn(AndroidSchedulers.mainThread())
                            .andThen(Single.defer(this::requestWriteSettingsPermission))
                            .map(unused -> keepPair(credentials, unused));
                })
                .flatMap(pair -> provisionDevice((String) pair.first, (String) pair.second))
                .flatMap(unused -> {
                    // pair.first is the SSID and pair.second the password from promptForPassword,
                    // which provisionDevice returned as the home SSID.
                    metricsViewModel.setCurrentEvent("ProvisionWifiDeviceAwaitDeviceOnline");
                    // Only true logs success; false becomes a device-specific error that goes
                    // through onWifiConfigError and then onErrorResumeNext, so it ends in
                    // setupComplete's error path.
                    return awaitDeviceOnline(lock, targetDevice).flatMap(isOnline -> {
                        if (isOnline) {
                            metricsViewModel.logNextSetupEvent("Success");
                            return Single.just(isOnline);
                        } else {
                            return onWifiConfigError(deviceType == AugDeviceType.BRIDGE ?
                                    new VenusSetupActivity.VenusSetupError(getString(R.string.bridge_never_came_online), 6)
                                    : new MarsSetupActivity.DoorbellSetupError(getString(R.string.bridge_never_came_online), 5));
                        }
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> dataStreamMediator.enable())
                .onErrorResumeNext(this::onWifiConfigError)
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(__ -> setupComplete.onComplete(), e -> {
                    // Any failure in the chain, including a cancelled assistant dialog, reaches
                    // setupComplete as an error.
                    LOG.error("Error while provision bridge: {}", e);
                    setupComplete.onError(e);
                });
    }

    /**
     * Scans for Wifi networks and lists them, with the phone's current Wifi network at the top of the list.
     */
    public final void scanNetworks() {
        // Marks the scan step before anything else so its success is logged against it.
        metricsViewModel.setCurrentEvent("ProvisionWifiDeviceScanNetwork");

        // On the first call, made inside onCreateView, getView() is still null, so only later
        // rescans show the list and set the 80 dp top padding.
        View view = getView();
        if (view != null) {
            accessPointList.setVisibility(View.VISIBLE);
            view.setPadding(0, AugustUtils.dpToPx(80, getResources().getDisplayMetrics()), 0, 0);
            view.invalidate();
        }

        // On a rescan the progress frame from an earlier attempt is animated out.
        if (frame.getVisibility() == View.VISIBLE) {
            AugustUtils.animateOut(frame, getResources().getInteger(android.R.integer.config_shortAnimTime));
        }

        // Shown on every scan and dismissed in each outcome below.
        final MaterialDialog rescanDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.collecting_wifi_info)
                .content(R.string.this_will_take_just_few_minutes)
                .progress(true, 100)
                .progressIndeterminateStyle(true)
                .show();

        // The previous scan is disposed so only the latest result fills the list.
        AugustUtils.safeUnsubscribe(scanSubscription);
        scanSubscription = RxWifiManager.scanNetworks(getActivity())
                .flatMap(scanResults -> {
                    metricsViewModel.logNextSetupEvent("Success");
                    LOG.debug("discovered {} networks", scanResults.size());
                    // The subclass filter runs before the list is cleaned and sorted below.
                    return filterScanResults(scanResults);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(AbstractWifiProvisionFragment.this, Lifecycle.Event.ON_DESTROY))
                .subscribe(scanResults -> {
                    // A result arriving after detach only dismisses the dialog, since
                    // getActivity() and the views may no longer be usable.
                    if (AugustUtils.isFragmentDetached(AbstractWifiProvisionFragment.this)) {
                        rescanDialog.dismiss();
                        return;
                    }
                    // stays -1 (nothing selected) unless the phone's current network is in the list
                    int selectedPosition = -1;
                    refreshLayout.setRefreshing(false);
                    rescanDialog.dismiss();


                    for (Iterator<ScanResult> iterator = scanResults.iterator(); iterator.hasNext(); ) {
                        ScanResult net = iterator.next();
                        // Drops hidden networks with an empty name and any network whose name
                        // contains either of the two device name fragments.
                        if (TextUtils.isEmpty(net.SSID) || net.SSID.contains("August Connect")
                                || net.SSID.contains("August Doorbell Cam")) {
                            iterator.remove();
                        }
                    }

                    // After this the list is sorted strongest first: levels -40, -70 and -55
                    // become -40, -55, -70.
                    LOG.debug("after filtering, we have {} candidate networks", scanResults.size());

                    /*
                     * sort network results descending (highest signal network first)
                     */
                    Collections.sort(scanResults, (t0, t1) -> -Integer.compare(t0.level, t1.level));

                    boolean swapped = false;
                    // Waits synchronously for the phone's current Wifi info.
                    WifiInfo activeNetwork = RxWifiManager.getCurrentNetwork(getActivity()).blockingGet();
                    String currentBSSID = activeNetwork.getBSSID();
                    if (currentBSSID != null) {
                        int bssidIndex = -1;
                        // The loop stops at the first result whose BSSID matches the phone's
                        // current access point.
                        for (int i = 0, len = scanResults.size(); i < len && !swapped; i++) {
                            if (currentBSSID.equals(scanResults.get(i).BSSID)) {
                                bssidIndex = i;
                                swapped = true;
                            }
                        }
                        /*
                         * swap the network with the highest strength for the network with the same BSSID as our current phone network
                         * selected by default so that the user does not have to look through a long list of networks to find their phone network
                         */
                        if (bssidIndex != -1) {
                            // With a sorted list A at -40, B at -55 and C at -70 and the phone on
                            // C, the swap gives C, B, A: C becomes the preselected first row and A
                            // moves to C's old place.
                            Collections.swap(scanResults, 0, bssidIndex);
                            selectedPosition = 0;
                        }
                    }

                    LOG.debug("Selecting #{} network in list", selectedPosition);

                    adapter.setAccessPoints(scanResults);
                    adapter.selectedPosition = selectedPosition;
                    // selectedPosition here is only -1 or 0, so this scrolls to the top.
                    accessPointList.smoothScrollToPosition(selectedPosition > 0 ? selectedPosition : 0);

                }, error -> {
                    LOG.error("error while refreshing Wifi networks", error);
                    rescanDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    // A scan error fails the whole setup, not just this scan.
                    setupComplete.onError(error);
                });
    }


    /**
     * Gives the network request 30 seconds. A timeout opens a dialog asking the user to switch by
     * hand; once that dialog's stream completes, retryWhen subscribes to networkRequest again with
     * a fresh timeout, and any other error ends the Single.
     */
    public static <T> Single<T> waitForNetwork(Single<T> networkRequest,
                                               Context context,
                                               @NonNull String ssid) {
        return networkRequest.timeout(30, TimeUnit.SECONDS)
                .retryWhen(retries -> retries
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(throwable -> {
                            LOG.error("Retry throwable:", throwable);
                            if (throwable instanceof TimeoutException) {
                                LOG.warn("switching network to {} timed out; having user manually switch", ssid);
                                return new RxMaterialDialogBuilder(context)
                                        .title(R.string.manually_switch_wifi_networks)
                                        .content(R.string.wifi_setup_wifi_switch_error, ssid)
                                        .positiveText(R.string.goto_wifi_settings)
                                        .negativeText(R.string.quit_setup)
                                        .autoDismiss(false)
                                        .observeButtonAction()
                                        .flatMapMaybe(pair -> {
                                            // Positive opens the Wifi settings and waits for the
                                            // phone to join ssid, dismissing the dialog then;
                                            // negative backs out by casting context to Activity,
                                            // so callers must pass an Activity.
                                            if (pair.second == DialogAction.POSITIVE) {
                                                context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                return RxWifiManager.waitUntilConnected(context, ssid, true)
                                                        .doOnSuccess(wifiInfo -> {
                                                            LOG.debug("user successfully switched the wifi for us! yay!");
                                                            pair.first.dismiss();
                                                        });
                                            } else {
                                                ((Activity) context).onBackPressed();
                                                return Maybe.empty();
                                            }
                                        }).ignoreElements()
                                        .andThen(Flowable.just(Boolean.TRUE));
                            }
                            // Errors other than a timeout are passed on unchanged, which ends the
                            // retries.
                            return Flowable.error(throwable);
                        }));
    }

    /**
     * Connect the FragmentActivity to our internal accessory Wifi network, then attempt to POST our credentials to the hub.
     * <p>
     * TODO: make this persistent and keep retrying for up to 5 minutes or so.
     */
    public final Single<String> provisionDevice(final String wifiSSID, final String wifiPassword) {
        LOG.debug("Starting provisioning process!");
        metricsViewModel.setCurrentEvent("ProvisionWifiDevice");

        final FragmentActivity activity = getActivity();

        // Swaps the list for the progress screen on the UI thread, because this method is reached
        // from the provisioning chain.
        AugustUtils.runOnUiThread(getActivity(), () -> {
            AugustUtils.animateIn(frame);
            View view = getView();
            view.setPadding(0, 0, 0, 0);
            view.invalidate();
            // The progress screen gets the device's SSID, not the home network chosen by the user.
            onBeginWifiConfig(LayoutInflater.from(getActivity()), frame, ssid);
            accessPointList.setVisibility(View.GONE);
        });

        /*
        Save the configuration of our device so that we can later
         * converse with the web server. Also extract the currently connected network's ID in case
         * we get an issue during provisioning so we can restore connectivity with the user's AP.
         */
        final WifiConfiguration arlo = new WifiConfiguration();
        arlo.SSID = "\"" + ssid + "\"";
        arlo.BSSID = bssid;
        arlo.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //todo: if we've already provisioned this Wifi, then disconnect and re-connect.
        WifiInfo currentConnection = wifi.getConnectionInfo();
        // WifiInfo reports -1 when the phone is on no network; that value later skips the trip
        // back.
        connectedNetworkId = currentConnection.getNetworkId();
        // The SSID WifiInfo reports is quoted; the PATTERN_QUOTE matches are stripped before it is
        // used to request and name the home network.
        final String currentSSID = AugustUtils.PATTERN_QUOTE.matcher(currentConnection.getSSID()).replaceAll("");


        List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();
        // -2 means not found yet, kept apart from -1, which addNetwork returns when adding fails.
        int networkId = -2;
        for (WifiConfiguration currentNetwork : configuredNetworks) {
            if (currentNetwork.SSID.equals(arlo.SSID)) {
                LOG.debug("Phone is already configured for {}, disabling network before continuing.", currentNetwork.SSID);
                // An existing saved entry for the device network is reused but disabled first.
                wifi.disableNetwork(networkId = currentNetwork.networkId);
                break;
            }
        }

        /*
         * if this is the first time the phone is connecting to the accessory Wifi, add the configuration
         */
        if (networkId == -2) {
            // A new entry is added and disabled at once, so the phone moves only when
            // enableNetwork runs below.
            networkId = wifi.addNetwork(arlo);
            wifi.disableNetwork(networkId);
        }

        final int newNetworkId = networkId;//required for lambdas below

        // ConnectException extends SocketException, so it must be tested first: a refused
        // connection becomes a device-specific error, built with 4 for a doorbell and 2 for a
        // bridge, while any other SocketException counts as a successful post.
        final Function<Throwable, Single<JsonObject>> errorHandler = error -> {
            LOG.debug("Posting WiFi details to the device failed with error", error);
            if (error instanceof ConnectException) {
                Exception throwable = null;
                switch (targetDevice.getDeviceType()) {
                    case DOORBELL:
                        throwable = new MarsSetupActivity.DoorbellSetupError(getString(R.string.doorbell_refused_http_connection),
                                4);
                        break;
                    case BRIDGE:
                        throwable = new VenusSetupActivity.VenusSetupError(getString(R.string.venus_refused_http_connection),
                                2);
                }
                return Single.error(throwable);
            } else if (error instanceof SocketException) {
                // a SocketException is treated as a successful post
                return Single.just(new JsonObject());
            } else {
                return Single.error(error);
            }
        };

        // True asks Wifi to disable the other networks while connecting to this one.
        wifi.enableNetwork(newNetworkId, true);

        // Matches a Wifi network that need not have internet access or be trusted, as the device's
        // own network is, and that is not a VPN.
        final NetworkRequest arloNetworkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        // For the way back any network with internet access is accepted.
        final NetworkRequest regularNetworkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        return waitForNetwork(
                RxWifiManager.requestNetwork(getActivity(), arloNetworkRequest, ssid),
                getActivity(),
                ssid)
                .doOnSubscribe(disposable -> {
                    // Runs when the request is subscribed: the data stream is paused while the
                    // phone is off its home network.
                    dataStreamMediator.disable();
                    AugustUtils.runOnUiThread(activity, () -> onWifiConfigStatusUpdate(wifiSSID, 1));
                })
                .doOnSuccess(wifiNetwork -> {
                    AugustUtils.runOnUiThread(activity, () -> onWifiConfigStatusUpdate(wifiSSID, 1));
                })
                .flatMap(wifiNetwork -> {
                    // The device client is bound to the device's network so the post does not go
                    // out over another connection.
                    final AugustWiFiDevice arloBridge = new AugustWiFiDevice(NetworkHelper.forNetwork(wifiNetwork), deviceType);
                    // A failed post is retried through RetryWithDelay before errorHandler maps the
                    // last error.
                    return arloBridge.postWifiInfo(wifiSSID, wifiPassword)
                            .retryWhen(new RetryWithDelay(3, 1, TimeUnit.SECONDS))
                            .onErrorResumeNext(errorHandler);
                })
                .flatMap(postResult -> {
                    // With no original network there is nothing to return to, so the chain goes
                    // straight on with an empty result.
                    if (connectedNetworkId == -1) {
                        //if we weren't originally connected to a network, don't try and reconnect!
                        return Single.just(Opt.empty());
                    } else {
                        // On subscription the device network entry is disabled and removed, then
                        // the phone waits for an internet network and pauses 1.5 seconds after
                        // reaching it.
                        return waitForNetwork(RxWifiManager.requestNetwork(getActivity(), regularNetworkRequest, currentSSID), activity, currentSSID)
                                .doOnSubscribe(disposable -> AugustUtils.runOnUiThread(activity, () -> {
                                    wifi.disableNetwork(newNetworkId);
                                    wifi.removeNetwork(newNetworkId);
                                    onWifiConfigStatusUpdate(currentSSID, 0);
                                }))
                                .map(Opt::of)
                                .delay(1500, TimeUnit.MILLISECONDS);
                    }
                })
                .map(result -> {
                    LOG.debug("Returned to original network. Connection info={}", result);
                    // Enabled again here once the phone is back; doFinally in startProvisioning
                    // enables it too.
                    dataStreamMediator.enable();
                    AugustUtils.runOnUiThread(activity, () -> {
                        metricsViewModel.logNextSetupEvent("Success");
                        onWifiConfigComplete(ssid);
                    });
                    // The home SSID is returned, which startProvisioning ignores before awaiting
                    // the device.
                    return wifiSSID;
                });
    }

    /**
     * Asks the user for the password of a secured network; an open network gets an empty password.
     *
     * @return the SSID paired with the password
     */
    @SuppressLint("InflateParams")
    public Single<Pair<String, String>> promptForPassword(ScanResult result) {
        final String ssid = result.SSID;

        // An open network gets an empty password without any dialog.
        if (!AugustUtils.getScanResultSecurity(result)) {
            return Single.just(Pair.create(ssid, ""));
        }

        String defaultPassword = null;

        // pre-filled passwords for known test networks
        switch (ssid) {
            case "AMD-Jetpack":
                defaultPassword = "YOUR_WIFI_PASSWORD";
                break;
            case "August":
            case "August-5G":
            case "August-24":
                defaultPassword = "";
                break;
        }


        // Copied into a final local so the dialog builder's lambdas can use it.
        final String finalDefaultPassword = defaultPassword;
        // The dialog is shown when the Single is subscribed, and disposal dismisses it through the
        // method reference taken from the shown dialog.
        return Single.create(emitter -> emitter.setDisposable(Disposables.fromAction(new MaterialDialog.Builder(getActivity())
                .positiveText(R.string.all_action_done)
                .title(getString(R.string.enter_password_for_ssid, ssid))
                .alwaysCallInputCallback()
                .cancelListener(dialog -> emitter.onError(new CancellationException()))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .input("BlueberrySpiceHead", finalDefaultPassword, false,
                        (dialog, input) -> dialog.getActionButton(DialogAction.POSITIVE).setEnabled(input.length() >= 8))
                .onPositive((dialog, which1) -> {
                    // The Single succeeds only when the dialog's input field exists.
                    if (dialog.getInputEditText() != null) {
                        emitter.onSuccess(Pair.create(ssid, dialog.getInputEditText().getText().toString()));
                    }
                })
                .show()::dismiss)));
    }

    /**
     * Reads a static String constant by name from a settings class, so a key that this Android
     * version does not declare falls back to the given literal.
     */
    public static String getSettingConstant(final Class<? extends Settings.NameValueTable> settingsClass,
                                            final String fieldName,
                                            final String fallback) {
        String value = null;
        try {
            Field field = settingsClass.getDeclaredField(fieldName);
            // Makes the field readable even when it is not public.
            field.setAccessible(true);
            // null stands for the instance because the constant is static.
            value = (String) field.get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.warn("Wasn't able to access field {}: {}", fieldName, e.getMessage());
            // The fallback is also used when the field exists but can't be read.
            value = fallback;
        }
        return value;
    }

    /**
     * Row of the access point list; ButterKnife fills the views and drawables in the constructor
     * and bind sets them for one scan result.
     */
    public static class AccessPointHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.network_cell_wifi)
        public ImageView wifiIcon;

        @BindView(R.id.network_cell_security)
        public ImageView securityIcon;

        @BindView(R.id.network_cell_name)
        public TextView ssidText;

        @BindView(R.id.network_cell_selected_icon)
        public ImageView checkmark;

        @BindDrawable(R.drawable.ic_signal_wifi_full)
        public Drawable highSignal;

        @BindDrawable(R.drawable.signal_wifi_1_bar)
        public Drawable lowSignal;

        public AccessPointHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkmark stays hidden until bind marks the selected row.
            checkmark.setVisibility(View.GONE);
        }

        public void bind(ScanResult result, boolean selected, AdapterView.OnItemClickListener listener) {
            // Strips PATTERN_QUOTE matches from the SSID before showing it.
            ssidText.setText(AugustUtils.PATTERN_QUOTE.matcher(result.SSID).replaceAll(""));


            // level is the signal in dBm: -55 gets the full icon, while -60 and weaker get the
            // one-bar icon.
            if (result.level > -60) {
                wifiIcon.setImageDrawable(highSignal);
            } else {
                wifiIcon.setImageDrawable(lowSignal);
            }

            // Shows the lock icon when getScanResultSecurity reports a secured network.
            if (AugustUtils.getScanResultSecurity(result)) {
                securityIcon.setVisibility(View.VISIBLE);
            } else {
                securityIcon.setVisibility(View.GONE);
            }

            checkmark.setVisibility(selected ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(v -> {
                LOG.debug("User clicked network {}", result);
                // Passes the holder's current adapter position, not the position it was bound at.
                listener.onItemClick(null, v, getAdapterPosition(), getItemId());
            });
        }
    }

    /**
     * Non-static so it can share the fragment's logger and be created from the fragment;
     * startProvisioning reads both fields directly.
     */
    public class AccessPointAdapter extends RecyclerView.Adapter<AccessPointHolder> {

        public List<ScanResult> accessPoints;
        /**
         * -1 means no row is selected.
         */
        public int selectedPosition = -1;

        public AccessPointAdapter() {
        }

        @Override
        public void onBindViewHolder(AccessPointHolder holder, int position) {

            // A click moves the selection and redraws the new and the old row: with row 0
            // selected, clicking row 3 sets selectedPosition to 3 and refreshes rows 3 and 0.
            holder.bind(accessPoints.get(position), selectedPosition == position,
                    (parent, view, position1, id) -> {
                        final int oldPosition = selectedPosition;
                        selectedPosition = position1;
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(oldPosition);
                    });
        }

        @Override
        public int getItemCount() {
            // accessPoints must be set before the list asks for its size, which onCreateView does
            // with an empty list.
            return accessPoints.size();
        }

        @NotNull
        @Override
        public AccessPointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_network, parent, false);
            return new AccessPointHolder(view);
        }

        public void setAccessPoints(List<ScanResult> accessPoints) {
            // The given list itself is kept, so later changes to it show up in the rows.
            this.accessPoints = accessPoints;
            notifyDataSetChanged();
        }
    }

}
