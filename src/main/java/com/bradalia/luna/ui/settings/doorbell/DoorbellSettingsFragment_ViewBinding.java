/*
 * Connects the main doorbell settings screen to its layout. It finds twenty-seven views in a root
 * view, stores twenty-one of them in the fragment, and wires switches and tappable rows to
 * fragment handlers. Switches forward every checked change directly, while rows use debounced
 * click listeners. Each view that gets a listener is also kept in a View field here, including six
 * rows the fragment has no field for. That lets unbind detach all nineteen listeners after
 * clearing the fragment's fields. Binding happens once per root view, and unbind at most once
 * afterwards.
 */
package com.bradalia.luna.ui.settings.doorbell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;

public class DoorbellSettingsFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the constructor sets it and unbind checks it as the already-cleared
     * marker.
     */
    public DoorbellSettingsFragment target;
    /**
     * This and the following View fields each hold one listener-bearing view, matched by one
     * listener-removal call in unbind.
     */
    public View buttonPushNotifSwitchView;
    public View offlineNotifySwitchView;
    public View motionNotificationsSwitchView;
    public View doorbellNameView;
    public View visitorAnnounceSwitchView;
    public View doorbellChimeSwitchView;
    public View indoorChimeSwitchView;
    public View syncLockView;
    public View speedTestView;
    public View motionActivatedLightView;
    public View bluetoothSignalView;
    public View powerBatteryView;
    public View installationGuideView;
    public View ringingNotificationView;
    public View wifiSignalView;
    public View powerProfileView;
    public View rebootView;
    public View troubleshootingView;
    public View factoryResetView;

    /**
     * Required lookups throw on a missing id or a wrong view class. Assignments run in order, so a
     * failure leaves the fragment partly bound and no binding is returned.
     */
    @UiThread
    public DoorbellSettingsFragment_ViewBinding(final DoorbellSettingsFragment target, View source) {
        this.target = target;
        // Six switches get checked-change listeners: button push, offline, motion, visitor
        // announce, chime and indoor chime. A setChecked call from code that changes the state
        // fires them too.
        View view = Utils.findRequiredView(source, R.id.doorbell_settings_buttonpush_notifications, "field 'buttonPushNotifSwitch' and method 'onButtonPushNotificationsChecked'");
        target.buttonPushNotifSwitch = Utils.castView(view, R.id.doorbell_settings_buttonpush_notifications, "field 'buttonPushNotifSwitch'", Switch.class);
        this.buttonPushNotifSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only isChecked is forwarded; buttonView is ignored.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onButtonPushNotificationsChecked(isChecked);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.doorbell_settings_offline_notify, "field 'offlineNotifySwitch' and method 'onCheckedOfflineNotify'");
        target.offlineNotifySwitch = Utils.castView(view2, R.id.doorbell_settings_offline_notify, "field 'offlineNotifySwitch'", Switch.class);
        this.offlineNotifySwitchView = view2;
        ((CompoundButton) view2).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedOfflineNotify(isChecked);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.doorbell_settings_motion_notification, "field 'motionNotificationsSwitch' and method 'onMotionNotificationsChecked'");
        target.motionNotificationsSwitch = Utils.castView(view3, R.id.doorbell_settings_motion_notification, "field 'motionNotificationsSwitch'", Switch.class);
        this.motionNotificationsSwitchView = view3;
        ((CompoundButton) view3).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onMotionNotificationsChecked(isChecked);
            }
        });
        // Rows like the name container use DebouncingOnClickListener, which ignores a second click
        // arriving in quick succession, so a double tap calls the handler once.
        View view4 = Utils.findRequiredView(source, R.id.doorbell_settings_doorbell_name_container, "field 'doorbellName' and method 'onDoorbellNameClick'");
        target.doorbellName = Utils.castView(view4, R.id.doorbell_settings_doorbell_name_container, "field 'doorbellName'", RippleTitleValueView.class);
        this.doorbellNameView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDoorbellNameClick();
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.doorbell_settings_visitor_announce_switch, "field 'visitorAnnounceSwitch' and method 'onVisitorAnnounceChecked'");
        target.visitorAnnounceSwitch = Utils.castView(view5, R.id.doorbell_settings_visitor_announce_switch, "field 'visitorAnnounceSwitch'", Switch.class);
        this.visitorAnnounceSwitchView = view5;
        ((CompoundButton) view5).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onVisitorAnnounceChecked(isChecked);
            }
        });
        // The chime switch goes to onCheckedSoundSettings; the indoor chime switch further down
        // has its own handler, onCheckedIndoorChime.
        View view6 = Utils.findRequiredView(source, R.id.doorbell_settings_chime_switch, "field 'doorbellChimeSwitch' and method 'onCheckedSoundSettings'");
        target.doorbellChimeSwitch = Utils.castView(view6, R.id.doorbell_settings_chime_switch, "field 'doorbellChimeSwitch'", Switch.class);
        this.doorbellChimeSwitchView = view6;
        ((CompoundButton) view6).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedSoundSettings(isChecked);
            }
        });
        // The indoor chime container is looked up separately from the switch inside it and gets no
        // listener.
        target.indoorChimeSwitchContainer = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_indoor_chime_switch_container, "field 'indoorChimeSwitchContainer'", ViewGroup.class);
        View view7 = Utils.findRequiredView(source, R.id.doorbell_settings_indoor_chime_switch, "field 'indoorChimeSwitch' and method 'onCheckedIndoorChime'");
        target.indoorChimeSwitch = Utils.castView(view7, R.id.doorbell_settings_indoor_chime_switch, "field 'indoorChimeSwitch'", Switch.class);
        this.indoorChimeSwitchView = view7;
        ((CompoundButton) view7).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedIndoorChime(isChecked);
            }
        });
        // Slider and value label are stored without any listener attached here.
        target.volumeSlider = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_speaker_slider, "field 'volumeSlider'", SeekBar.class);
        target.volumeValue = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_volume_value, "field 'volumeValue'", TextView.class);
        // syncLockContainer is cast to TextView; another widget class under this id makes castView
        // throw.
        View view8 = Utils.findRequiredView(source, R.id.doorbell_settings_sync_lock, "field 'syncLockContainer' and method 'onSyncLockClick'");
        target.syncLockContainer = Utils.castView(view8, R.id.doorbell_settings_sync_lock, "field 'syncLockContainer'", TextView.class);
        this.syncLockView = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSyncLockClick();
            }
        });
        // Firmware and serial rows are display-only through this binding: stored, not clickable.
        target.firmwareVersion = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_firmware, "field 'firmwareVersion'", RippleTitleValueView.class);
        target.serialNumber = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_serial, "field 'serialNumber'", RippleTitleValueView.class);
        View view9 = Utils.findRequiredView(source, R.id.doorbell_settings_speed_test_container, "field 'speedTestButton' and method 'onSpeedTestClicked'");
        target.speedTestButton = Utils.castView(view9, R.id.doorbell_settings_speed_test_container, "field 'speedTestButton'", TextView.class);
        this.speedTestView = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Like onInfoClick and onAdvancedClick, this handler receives the clicked view;
                // the other click handlers here take no argument.
                target.onSpeedTestClicked(clickedView);
            }
        });
        // The advanced settings text and its explanation get no listener; the click bound to
        // onAdvancedClick is the power profile container below.
        target.advancedSettingsButton = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_advanced, "field 'advancedSettingsButton'", TextView.class);
        target.advSettingsExplanation = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_advanced_explanation, "field 'advSettingsExplanation'", TextView.class);
        View view10 = Utils.findRequiredView(source, R.id.doorbell_settings_motion_activate_light_container, "field 'motionActivatedLight' and method 'onMotionActivatedLightClick'");
        target.motionActivatedLight = Utils.castView(view10, R.id.doorbell_settings_motion_activate_light_container, "field 'motionActivatedLight'", RippleTitleValueView.class);
        this.motionActivatedLightView = view10;
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMotionActivatedLightClick();
            }
        });
        // The Bluetooth signal, power/battery and Wi-Fi signal rows all call onInfoClick; the
        // clicked view passed along is the only thing that differs between the three calls.
        View view11 = Utils.findRequiredView(source, R.id.doorbell_settings_ble_signal_container, "field 'bluetoothSignalContainer' and method 'onInfoClick'");
        target.bluetoothSignalContainer = Utils.castView(view11, R.id.doorbell_settings_ble_signal_container, "field 'bluetoothSignalContainer'", TextView.class);
        this.bluetoothSignalView = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onInfoClick(clickedView);
            }
        });
        View view12 = Utils.findRequiredView(source, R.id.doorbell_settings_power_battery_container, "field 'powerBatteryContainer' and method 'onInfoClick'");
        target.powerBatteryContainer = Utils.castView(view12, R.id.doorbell_settings_power_battery_container, "field 'powerBatteryContainer'", TextView.class);
        this.powerBatteryView = view12;
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onInfoClick(clickedView);
            }
        });
        // The hydra battery row is stored but not clickable here, unlike the power/battery row
        // above it.
        target.hydraBatteryContainer = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_hydra_battery, "field 'hydraBatteryContainer'", RippleTitleValueView.class);
        View view13 = Utils.findRequiredView(source, R.id.doorbell_settings_installation_guide_container, "field 'installationGuideContainer' and method 'installationGuideClick'");
        target.installationGuideContainer = Utils.castView(view13, R.id.doorbell_settings_installation_guide_container, "field 'installationGuideContainer'", TextView.class);
        this.installationGuideView = view13;
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.installationGuideClick();
            }
        });
        // From here on the views exist only for their clicks. The description names just the
        // method, no fragment field is set, and the binding's View field is the only reference
        // kept for unbind.
        View view14 = Utils.findRequiredView(source, R.id.doorbell_settings_ringing_notification, "method 'onAppSettingsClicked'");
        this.ringingNotificationView = view14;
        view14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAppSettingsClicked();
            }
        });
        View view15 = Utils.findRequiredView(source, R.id.doorbell_settings_wifi_signal_container, "method 'onInfoClick'");
        this.wifiSignalView = view15;
        view15.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onInfoClick(clickedView);
            }
        });
        // This container is bound to onAdvancedClick and passes the clicked view.
        View view16 = Utils.findRequiredView(source, R.id.doorbell_settings_hydra_power_profile_container, "method 'onAdvancedClick'");
        this.powerProfileView = view16;
        view16.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAdvancedClick(clickedView);
            }
        });
        View view17 = Utils.findRequiredView(source, R.id.doorbell_settings_reboot, "method 'onRebootClick'");
        this.rebootView = view17;
        view17.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRebootClick();
            }
        });
        View view18 = Utils.findRequiredView(source, R.id.doorbell_settings_troubleshooting, "method 'onTroubleshootingClick'");
        this.troubleshootingView = view18;
        view18.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTroubleshootingClick();
            }
        });
        // Factory reset uses the same debounce, so a quick double tap does not call
        // factoryResetDoorbell twice.
        View view19 = Utils.findRequiredView(source, R.id.doorbell_settings_factory_reset_container, "method 'factoryResetDoorbell'");
        this.factoryResetView = view19;
        view19.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.factoryResetDoorbell();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DoorbellSettingsFragment target = this.target;
        // A call on an already-cleared binding throws here instead of dereferencing the nulled
        // view fields below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else means any later unbind call is rejected by the
        // check above.
        this.target = null;
        // Only views the fragment holds are cleared on its side. The six method-only views have no
        // fragment field and are released below through the binding's own fields.
        target.buttonPushNotifSwitch = null;
        target.offlineNotifySwitch = null;
        target.motionNotificationsSwitch = null;
        target.doorbellName = null;
        target.visitorAnnounceSwitch = null;
        target.doorbellChimeSwitch = null;
        target.indoorChimeSwitchContainer = null;
        target.indoorChimeSwitch = null;
        target.volumeSlider = null;
        target.volumeValue = null;
        target.syncLockContainer = null;
        target.firmwareVersion = null;
        target.serialNumber = null;
        target.speedTestButton = null;
        target.advancedSettingsButton = null;
        target.advSettingsExplanation = null;
        target.motionActivatedLight = null;
        target.bluetoothSignalContainer = null;
        target.powerBatteryContainer = null;
        target.hydraBatteryContainer = null;
        target.installationGuideContainer = null;
        ((CompoundButton) this.buttonPushNotifSwitchView).setOnCheckedChangeListener(null);
        this.buttonPushNotifSwitchView = null;
        ((CompoundButton) this.offlineNotifySwitchView).setOnCheckedChangeListener(null);
        this.offlineNotifySwitchView = null;
        ((CompoundButton) this.motionNotificationsSwitchView).setOnCheckedChangeListener(null);
        this.motionNotificationsSwitchView = null;
        // Click rows are released like the switches. Each listener is removed before its View
        // field is dropped, because the anonymous listeners capture target and would otherwise
        // keep the fragment reachable from a surviving view.
        this.doorbellNameView.setOnClickListener(null);
        this.doorbellNameView = null;
        ((CompoundButton) this.visitorAnnounceSwitchView).setOnCheckedChangeListener(null);
        this.visitorAnnounceSwitchView = null;
        ((CompoundButton) this.doorbellChimeSwitchView).setOnCheckedChangeListener(null);
        this.doorbellChimeSwitchView = null;
        ((CompoundButton) this.indoorChimeSwitchView).setOnCheckedChangeListener(null);
        this.indoorChimeSwitchView = null;
        this.syncLockView.setOnClickListener(null);
        this.syncLockView = null;
        this.speedTestView.setOnClickListener(null);
        this.speedTestView = null;
        this.motionActivatedLightView.setOnClickListener(null);
        this.motionActivatedLightView = null;
        this.bluetoothSignalView.setOnClickListener(null);
        this.bluetoothSignalView = null;
        this.powerBatteryView.setOnClickListener(null);
        this.powerBatteryView = null;
        this.installationGuideView.setOnClickListener(null);
        this.installationGuideView = null;
        // The method-only views are detached too, even though the fragment never held them; their
        // listeners still capture the fragment.
        this.ringingNotificationView.setOnClickListener(null);
        this.ringingNotificationView = null;
        this.wifiSignalView.setOnClickListener(null);
        this.wifiSignalView = null;
        this.powerProfileView.setOnClickListener(null);
        this.powerProfileView = null;
        this.rebootView.setOnClickListener(null);
        this.rebootView = null;
        this.troubleshootingView.setOnClickListener(null);
        this.troubleshootingView = null;
        this.factoryResetView.setOnClickListener(null);
        this.factoryResetView = null;
    }
}
