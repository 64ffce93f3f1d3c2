/*
 * Presents the device types a user can set up during onboarding. onCreate injects dependencies,
 * reads hasUserAccount from the navigation arguments and builds the rows from the current user's
 * locks and doorbells; onCreateView then gives those rows to a DeviceSelectionAdapter whose
 * resolver picks an enabled or disabled cell layout per row. The two lock rows and the doorbell
 * row navigate to the choose-generation screen with fixed lists of numeric codes. The bridge,
 * keypad and chime rows run a setup flow, open the device's house when one is found, and then
 * finish the activity.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.ui.main.house.HouseActivity;
import com.bradalia.luna.ui.setup.SetupFlows;
import com.bradalia.luna.utils.RemoteConfig;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class OnboardNewDeviceFragment extends BaseFragment {
    @Inject public RemoteConfig remoteConfig;
    @Inject public DeviceCapabilityDao deviceCapabilityDao;

    /**
     * Built in onCreate and read later by onCreateView and by the adapter's resolver, so onCreate
     * must run first; the adapter receives this same list.
     */
    public List<DeviceSelectionAdapter.DeviceRowItem> deviceRows;
    public boolean hasUserAccount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection comes first so that deviceCapabilityDao is set when buildDeviceRows reads it
        // below.
        Injector.get().inject(this);
        super.onCreate(savedInstanceState);

        // fromBundle leaves the flag unset when the arguments lack it, and the getter then throws
        // on unboxing, so navigation to this screen must pass hasUserAccount.
        OnboardNewDeviceFragmentArgs args =
                OnboardNewDeviceFragmentArgs.fromBundle(getArguments());
        hasUserAccount = args.getHasUserAccount();

        buildDeviceRows(hasUserAccount);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView listRV =
                (RecyclerView) inflater.inflate(R.layout.fragment_onboard_choose_device, container, false);
        // The resolver reads each row's enabled flag, so disabled rows get their own layout and
        // therefore their own view type; with six rows the adapter's three-row sizing never
        // applies.
        listRV.setAdapter(new DeviceSelectionAdapter(
                deviceRows, hasUserAccount, integer -> deviceRows.get(integer).enabled ?
                R.layout.cell_onboard_choose_device :
                R.layout.cell_onboard_choose_device_disabled));
        // Tells the RecyclerView that adapter changes do not change its own size.
        listRV.setHasFixedSize(true);

        return listRV;
    }

    /**
     * Derives availability flags from the current user's devices, then fixes six rows in display
     * order: lock, doorbell, bridge, keypad, chime and a second lock row. Without an account every
     * derived flag is false, so the bridge, keypad and chime rows are disabled.
     */
    public final void buildDeviceRows(boolean hasUserAccount) {
        // Depends only on ownsAnyLocks, not on lock capability; for example, an account whose only
        // lock is linked can get true here while hasKeypad below is false.
        boolean hasADTBridge = hasUserAccount && User.currentUser().ownsAnyLocks();
        boolean hasStandaloneLock = false, hasLinkedLock = false;
        if (hasUserAccount) {
            // Each lock's capability comes from the DAO, and each lock counts as either standalone
            // or linked.
            for (Lock lock : User.currentUser().locks()) {
                if (deviceCapabilityDao.get(lock).getLockCapability().isStandalone()) {
                    hasStandaloneLock = true;
                } else {
                    hasLinkedLock = true;
                }
            }
        }
        // Keypad setup is allowed with no linked locks or with at least one standalone lock; an
        // account with zero locks gets true, since hasLinkedLock stays false.
        boolean hasKeypad = hasUserAccount && (!hasLinkedLock || hasStandaloneLock);

        // Set when any doorbell supports a chime; the loop stops at the first such doorbell.
        boolean hasHydra = false;
        if (hasUserAccount) {
            for (Doorbell doorbell : User.currentUser().doorbells()) {
                if (deviceCapabilityDao.get(doorbell).getDoorbellCapability().supportsChime()) {
                    hasHydra = true;
                    break;
                }
            }
        }

        int keypadButton, keypadSubtitle, keypadStyle;
        // hasADTBridge takes precedence; its keypad row differs from the hasKeypad row only in
        // emphasizing the subtitle rather than the title.
        if (hasADTBridge) {
            keypadButton = R.string.set_up;
            keypadSubtitle = R.string.product_keypad;
            keypadStyle = DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.DARK_SUBTITLE_EMPHASIS;
        } else {
            if (hasKeypad) {
                /* Additional keypads when there is at least one compatible lock */
                keypadButton = R.string.set_up;
                keypadSubtitle = R.string.product_keypad;
                keypadStyle = DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.DARK_TITLE_EMPHASIS;
            } else {
                /* Show Keypad row, but disabled as CTA */
                keypadButton = R.string.product_keypad;
                keypadSubtitle = R.string.devicesetup_requires_an_august_smart_lock;
                keypadStyle = DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.DARK_TITLE_EMPHASIS;
            }
        }

        // Without a chime-capable doorbell the title shows the product name and the subtitle a
        // requirement; with one the title reads set up and the subtitle shows the product name.
        int nixButton = hasHydra ? R.string.set_up : R.string.product_chime;
        int nixSubtitle = !hasHydra ? R.string.devicesetup_requires_a_hydra : R.string.product_chime;
        @DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle
        int nixStyle = hasHydra ?
                DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.LIGHT_SUBTITLE_EMPHASIS :
                DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.DARK_TITLE_EMPHASIS;

        // Capacity 6 covers the four rows added together plus the two added after.
        deviceRows = new ArrayList<>(6);
        deviceRows.addAll(Arrays.asList(
                new DeviceSelectionAdapter.DeviceRowItem(
                        AugDeviceType.LOCK,
                        R.drawable.onboard_asl_bg,
                        R.drawable.europa,
                        R.string.set_up,
                        R.string.smart_lock,
                        DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.LIGHT_SUBTITLE_EMPHASIS,
                        true,
                        view -> Navigation.findNavController(view)
                                .navigate(OnboardNewDeviceFragmentDirections
                                        .actionNewDeviceToChooseGenerationType(
                                                new int[]{224, 212, 213, 211})
                                        .setHasUserAccount(hasUserAccount))),
                new DeviceSelectionAdapter.DeviceRowItem(
                        AugDeviceType.DOORBELL,
                        R.drawable.background_hydra,
                        R.drawable.product_doorbell_family,
                        R.string.set_up,
                        R.string.doorbell_cam,
                        DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.DARK_SUBTITLE_EMPHASIS,
                        true,
                        view -> Navigation.findNavController(view)
                                .navigate(
                                        OnboardNewDeviceFragmentDirections
                                                .actionNewDeviceToChooseGenerationType(
                                                        new int[]{223, 222, 221})
                                                .setHasUserAccount(hasUserAccount))),


                // Venus Bridge
                new DeviceSelectionAdapter.DeviceRowItem(
                        AugDeviceType.BRIDGE,
                        R.drawable.background_venus,
                        R.drawable.product_venus,
                        hasADTBridge ? R.string.set_up : R.string.product_connect,
                        hasADTBridge ? R.string.product_connect : R.string.devicesetup_requires_an_august_smart_lock,
                        hasADTBridge ?
                                DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.LIGHT_SUBTITLE_EMPHASIS :
                                DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.DARK_TITLE_EMPHASIS,
                        hasADTBridge,
                        view -> launchDeviceActivity(
                                AugDeviceType.BRIDGE,
                                SetupFlows.venusFlow(requireActivity()))),

                // Mercury Keypad
                new DeviceSelectionAdapter.DeviceRowItem(
                        AugDeviceType.KEYPAD,
                        R.drawable.background_mercury,
                        R.drawable.product_mercury,
                        keypadButton,
                        keypadSubtitle,
                        keypadStyle,
                        hasADTBridge || hasKeypad,
                        view -> launchDeviceActivity(
                                AugDeviceType.KEYPAD,
                                SetupFlows.mercuryFlow(requireActivity())))));

        deviceRows.add(
                new DeviceSelectionAdapter.DeviceRowItem(
                        AugDeviceType.CHIME,
                        R.drawable.background_nix,
                        R.drawable.product_chime,
                        nixButton,
                        nixSubtitle,
                        nixStyle,
                        hasHydra,
                        view -> launchDeviceActivity(
                                AugDeviceType.CHIME,
                                SetupFlows.nixFlow(requireActivity(), null, false))));
        // This second lock row takes a color resource as its background, has its own codes list
        // and is enabled in every case.
        deviceRows.add(
                new DeviceSelectionAdapter.DeviceRowItem(
                        AugDeviceType.LOCK,
                        R.color.white,
                        R.drawable.connected_by_august,
                        R.string.set_up_unity,
                        R.string.label_cba,
                        DeviceSelectionAdapter.DeviceRowItem.DeviceRowStyle.DARK_SUBTITLE_EMPHASIS,
                        true,
                        view -> Navigation.findNavController(view)
                                .navigate(OnboardNewDeviceFragmentDirections
                                        .actionNewDeviceToChooseGenerationType(new int[]{215, 216})
                                        .setHasUserAccount(hasUserAccount))));
    }

    /**
     * Subscribes to a setup flow that emits an activity and the new device's id; the subscription
     * is disposed at ON_DESTROY, so a flow still running then delivers nothing. If the Maybe
     * completes empty, nothing happens and the activity stays open.
     */
    @SuppressLint("CheckResult")
    public final void launchDeviceActivity(AugDeviceType type, Maybe<Pair<Activity, String>> flowMaybe) {
        flowMaybe.as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(pair -> {
                            Activity activity = pair.first;
                            String deviceId = pair.second;

                            Intent deviceIntent;
                            // Keypad and bridge ids are looked up as locks and chime ids as
                            // doorbells; any other type, such as LOCK, gets no intent.
                            switch (type) {
                                case KEYPAD:
                                case BRIDGE:
                                    Lock deviceLock = Lock.getFromDB(deviceId);
                                    // A device missing from the local database, or one without a
                                    // house id, yields no intent, so only the finish below runs.
                                    deviceIntent = deviceLock != null &&
                                            deviceLock.getHouseID() != null
                                            ? HouseActivity.createIntent(
                                            activity,
                                            deviceLock.getHouseID(),
                                            deviceId)
                                            : null;
                                    break;
                                case CHIME:
                                    Doorbell deviceBell = Doorbell.getFromDB(pair.second);
                                    // Unlike the lock case, the doorbell object rather than its id
                                    // is passed to HouseActivity.createIntent.
                                    deviceIntent = deviceBell != null &&
                                            deviceBell.getHouseID() != null
                                            ? HouseActivity.createIntent(
                                            pair.first,
                                            deviceBell.getHouseID(),
                                            deviceBell)
                                            : null;
                                    break;
                                default:
                                    deviceIntent = null;
                            }

                            if (deviceIntent != null && activity != null) {
                                activity.startActivity(deviceIntent);
                            }

                            // finish runs whether or not a house screen was started;
                            // requireActivity throws if the fragment is no longer attached.
                            requireActivity().finish();
                        }
                );
    }
}
