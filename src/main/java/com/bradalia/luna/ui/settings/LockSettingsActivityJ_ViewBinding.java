/*
 * Connects the lock settings screen's layout to its activity. The constructor looks up each
 * required view under a root view, stores typed references into the activity's fields and attaches
 * click or checked-change listeners that forward to the activity's handler methods. Every view
 * that gets a listener is also kept in this object's own fields, including views the activity
 * never stores, so unbind can detach those listeners later. The constructor also builds the
 * activity's lockDependentViews list and resolves two colors. Construct once the layout exists, on
 * the main thread; unbind at most once afterwards to clear the activity's view fields and drop the
 * listeners that keep the activity reachable from the views.
 */
package com.bradalia.luna.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;
import com.bradalia.luna.commons.widgets.TitledViewGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Holds the activity plus one View reference per listener-bearing view; target is non-null from
 * construction until unbind, and its being null is how unbind detects a repeated call.
 */
public class LockSettingsActivityJ_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind. The listeners never read this field; they capture the
   * constructor's parameter, so nulling it alone does not stop callbacks.
   */
  public LockSettingsActivityJ target;

  /**
   * Each View field here keeps the exact object a listener was attached to, typed only as View;
   * unbind dereferences all of them, so none may be nulled or reassigned before then.
   */
  public View lockNameContainerView;

  /**
   * Only ever assigned after castView checked it as a Switch, so unbind can cast it back to
   * CompoundButton.
   */
  public View soundsSwitchView;

  public View autolockContainerView;

  public View lockingScheduleView;

  public View autoCloseContainerView;

  public View autoUnlockContainerView;

  public View autoOpenContainerView;

  public View latchTimeContainerView;

  public View shabbatModeSwitchView;

  public View doorsenseContainerView;

  public View doorAjarContainerView;

  public View lowBatteryUnlockContainerView;

  public View programmingCodeContainerView;

  public View installGuideContainerView;

  public View pulseLengthAdjustmentContainerView;

  /**
   * This field and the next hold two views that share one handler, onHostLockSettingsClick.
   */
  public View unityKeypadSettingsView;

  public View unitydeviceSettingsView;

  public View connectWifiContainerView;

  public View dualLockContainerView;

  /**
   * Holds the same uncast View the activity receives for that module row.
   */
  public View yaleSmartModuleView;

  public View lockCalibrationContainerView;

  public View wifiSignalContainerView;

  public View switchWifiNetworksView;

  public View lockHandingCalibrationContainerView;

  public View disableEntryCodesSecureModeSwitchView;

  public View enableLegacyTagSwitchView;

  /**
   * From here to the last field, the views have a listener but no field in the activity, so these
   * fields are this binding's only handle on them.
   */
  public View activeMonitoringContainerView;

  public View platformsContainerView;

  public View deviceInfoView;

  public View troubleshootView;

  public View resetLockView;

  public View disconnectWifiTitleView;

  /**
   * Reads views and sets listeners, so it runs on the main thread after the layout holding these
   * ids is in place. Each lookup searches source's subtree by id; a missing id or a view of the
   * wrong class makes the lookup throw, with the description string in the message, so
   * construction fails instead of leaving any field null.
   */
  @UiThread
  public LockSettingsActivityJ_ViewBinding(final LockSettingsActivityJ target, View source) {
    this.target = target;

    // Reused for each listener-bearing view: findRequiredView fetches it, castView type-checks it
    // for the activity field, then the same object is saved here and given its listener.
    View view;
    // Fields with no listener use findRequiredViewAsType, which looks up and type-checks in one
    // call.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.lock_settings_name, "field 'lockNameContainer' and method 'onLockNameClicked'");
    target.lockNameContainer = Utils.castView(view, R.id.lock_settings_name, "field 'lockNameContainer'", RippleTitleValueView.class);
    lockNameContainerView = view;
    // DebouncingOnClickListener forwards to doClick only while a shared enabled flag is set; a
    // click clears it until a runnable posted to the view runs, so a second tap before then, on
    // this or any other debounced view, is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The anonymous listener captures the target parameter, so the view keeps the activity
        // reachable until unbind removes this listener.
        target.onLockNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_sounds_switch, "field 'soundsSwitch' and method 'onLockSoundsChecked'");
    target.soundsSwitch = Utils.castView(view, R.id.lock_settings_sounds_switch, "field 'soundsSwitch'", Switch.class);
    soundsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onLockSoundsChecked(isChecked);
      }
    });
    // Group containers are bound as fields only; no listener is attached, so unbind just nulls
    // them.
    target.automationGroupContainer = Utils.findRequiredViewAsType(source, R.id.lock_settings_automation_group, "field 'automationGroupContainer'", TitledViewGroup.class);
    view = Utils.findRequiredView(source, R.id.lock_settings_auto_lock_container, "field 'autolockContainer' and method 'onAutoLockClick'");
    target.autolockContainer = Utils.castView(view, R.id.lock_settings_auto_lock_container, "field 'autolockContainer'", RippleTitleValueView.class);
    autolockContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAutoLockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_locking_schedule, "field 'lockingSchedule' and method 'onLockingScheduleClick'");
    target.lockingSchedule = Utils.castView(view, R.id.lock_settings_locking_schedule, "field 'lockingSchedule'", TextView.class);
    lockingScheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLockingScheduleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_auto_close_container, "field 'autoCloseContainer' and method 'onAutoCloseClick'");
    target.autoCloseContainer = Utils.castView(view, R.id.lock_settings_auto_close_container, "field 'autoCloseContainer'", RippleTitleValueView.class);
    autoCloseContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAutoCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_autounlock_container, "field 'autoUnlockContainer' and method 'onAutoUnlockClick'");
    target.autoUnlockContainer = Utils.castView(view, R.id.lock_settings_autounlock_container, "field 'autoUnlockContainer'", RippleTitleValueView.class);
    autoUnlockContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAutoUnlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_auto_open_container, "field 'autoOpenContainer' and method 'onAutoOpenClick'");
    target.autoOpenContainer = Utils.castView(view, R.id.lock_settings_auto_open_container, "field 'autoOpenContainer'", RippleTitleValueView.class);
    autoOpenContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAutoOpenClick();
      }
    });
    // The field and handler say latch while the id says unlatch; all three refer to the one view.
    view = Utils.findRequiredView(source, R.id.lock_settings_unlatch_time_container, "field 'latchTimeContainer' and method 'onLatchTimeClick'");
    target.latchTimeContainer = Utils.castView(view, R.id.lock_settings_unlatch_time_container, "field 'latchTimeContainer'", RippleTitleValueView.class);
    latchTimeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLatchTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_shabbat_mode_switch, "field 'shabbatModeSwitch' and method 'onShabbatModeChecked'");
    // castView checks against SwitchMaterial, a CompoundButton subclass, which is why the cast for
    // the listener below cannot fail.
    target.shabbatModeSwitch = Utils.castView(view, R.id.lock_settings_shabbat_mode_switch, "field 'shabbatModeSwitch'", SwitchMaterial.class);
    shabbatModeSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onShabbatModeChecked(isChecked);
      }
    });
    // Bound without a listener; the same id is looked up again for lockDependentViews.
    target.shabbatModeMessage = Utils.findRequiredViewAsType(source, R.id.lock_settings_shabbat_mode_message, "field 'shabbatModeMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lock_settings_doorsense_container, "field 'doorsenseContainer' and method 'onDoorSenseClick'");
    target.doorsenseContainer = Utils.castView(view, R.id.lock_settings_doorsense_container, "field 'doorsenseContainer'", RippleTitleValueView.class);
    doorsenseContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDoorSenseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_door_ajar_notification, "field 'doorAjarContainer' and method 'onDoorAjarNotificationClick'");
    target.doorAjarContainer = Utils.castView(view, R.id.lock_settings_door_ajar_notification, "field 'doorAjarContainer'", RippleTitleValueView.class);
    doorAjarContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDoorAjarNotificationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_low_battery_unlock_container, "field 'lowBatteryUnlockContainer' and method 'onLowBatteryUnlockClick'");
    target.lowBatteryUnlockContainer = Utils.castView(view, R.id.lock_settings_low_battery_unlock_container, "field 'lowBatteryUnlockContainer'", RippleTitleValueView.class);
    lowBatteryUnlockContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLowBatteryUnlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_programming_code, "field 'programmingCodeContainer' and method 'onLockSettingsProgrammingCodeContainerClicked'");
    // The class passed to castView must be assignable to the activity field's declared type;
    // changing one without the other fails either at compile time or at castView.
    target.programmingCodeContainer = Utils.castView(view, R.id.lock_settings_programming_code, "field 'programmingCodeContainer'", FrameLayout.class);
    programmingCodeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLockSettingsProgrammingCodeContainerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_install_container, "field 'installGuideContainer' and method 'onLockSettingsInstallContainerClicked'");
    target.installGuideContainer = Utils.castView(view, R.id.lock_settings_install_container, "field 'installGuideContainer'", FrameLayout.class);
    installGuideContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLockSettingsInstallContainerClicked();
      }
    });
    target.doorsenseGroup = Utils.findRequiredViewAsType(source, R.id.lock_settings_doorsense_group, "field 'doorsenseGroup'", TitledViewGroup.class);
    // This group field is bound to lock_settings_platforms_group, so the field name and the layout
    // id differ.
    target.zwaveGroup = Utils.findRequiredViewAsType(source, R.id.lock_settings_platforms_group, "field 'zwaveGroup'", TitledViewGroup.class);
    target.soundGroup = Utils.findRequiredViewAsType(source, R.id.lock_settings_sounds_group, "field 'soundGroup'", TitledViewGroup.class);
    target.unitySettingsContainer = Utils.findRequiredViewAsType(source, R.id.lock_settings_unity_frame, "field 'unitySettingsContainer'", TitledViewGroup.class);
    view = Utils.findRequiredView(source, R.id.lock_settings_pulse_length_adjustment_container, "field 'pulseLengthAdjustmentContainer' and method 'onPulseLengthAdjustmentClick'");
    target.pulseLengthAdjustmentContainer = Utils.castView(view, R.id.lock_settings_pulse_length_adjustment_container, "field 'pulseLengthAdjustmentContainer'", FrameLayout.class);
    pulseLengthAdjustmentContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPulseLengthAdjustmentClick();
      }
    });
    // The same title id reappears in lockDependentViews, so both references point to one view.
    target.pulseLengthAdjustmentText = Utils.findRequiredViewAsType(source, R.id.lock_settings_pulse_length_adjustment_title, "field 'pulseLengthAdjustmentText'", TextView.class);
    // Both unity views call onHostLockSettingsClick and pass the clicked view, which is the only
    // way the handler can tell keypad from device apart.
    view = Utils.findRequiredView(source, R.id.lock_settings_unity_keypad, "field 'unityKeypadSettings' and method 'onHostLockSettingsClick'");
    target.unityKeypadSettings = Utils.castView(view, R.id.lock_settings_unity_keypad, "field 'unityKeypadSettings'", TextView.class);
    unityKeypadSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHostLockSettingsClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_unity_device, "field 'unitydeviceSettings' and method 'onHostLockSettingsClick'");
    target.unitydeviceSettings = Utils.castView(view, R.id.lock_settings_unity_device, "field 'unitydeviceSettings'", TextView.class);
    unitydeviceSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHostLockSettingsClick(clicked);
      }
    });
    // The click target is the container; lockDependentViews instead holds the connect-wifi title
    // id, a different view.
    view = Utils.findRequiredView(source, R.id.lock_settings_connect_wifi_container, "field 'connectWifiContainer' and method 'connectToWifiNetwork'");
    target.connectWifiContainer = Utils.castView(view, R.id.lock_settings_connect_wifi_container, "field 'connectWifiContainer'", FrameLayout.class);
    connectWifiContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.connectToWifiNetwork();
      }
    });
    // Stored without a listener; disconnect clicks are taken by the title view bound near the end,
    // which calls disconnectFromCurrentWifiNetwork.
    target.disconnectWifiContainer = Utils.findRequiredViewAsType(source, R.id.lock_settings_disconnect_wifi_container, "field 'disconnectWifiContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.lock_settings_dual_lock, "field 'dualLockContainer' and method 'onDualLockClicked'");
    target.dualLockContainer = Utils.castView(view, R.id.lock_settings_dual_lock, "field 'dualLockContainer'", RippleTitleValueView.class);
    dualLockContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDualLockClicked();
      }
    });
    target.external_platforms = Utils.findRequiredViewAsType(source, R.id.external_platforms, "field 'external_platforms'", TitledViewGroup.class);
    view = Utils.findRequiredView(source, R.id.yale_smart_module, "field 'yale_smart_module' and method 'onYaleSmartModuleClicked'");
    // Assigned uncast as a plain View, so no type check runs and the activity field must be
    // declared as View or a supertype.
    target.yale_smart_module = view;
    yaleSmartModuleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onYaleSmartModuleClicked();
      }
    });
    // The next two fields get no listener from this binding; any handling must be attached by the
    // activity, and unbind will not remove it.
    target.set_up_matter = Utils.findRequiredViewAsType(source, R.id.set_up_matter, "field 'set_up_matter'", TextView.class);
    target.notifyWhenOfflineSwitch = Utils.findRequiredViewAsType(source, R.id.lock_settings_notify_when_offline, "field 'notifyWhenOfflineSwitch'", Switch.class);
    // The container takes clicks, while lockDependentViews holds the separate calibrate title id.
    view = Utils.findRequiredView(source, R.id.lock_settings_calibrate_container, "field 'lockCalibrationContainer' and method 'onCalibrateClick'");
    target.lockCalibrationContainer = Utils.castView(view, R.id.lock_settings_calibrate_container, "field 'lockCalibrationContainer'", FrameLayout.class);
    lockCalibrationContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCalibrateClick();
      }
    });
    target.wifiStatusText = Utils.findRequiredViewAsType(source, R.id.current_wifi_status_title, "field 'wifiStatusText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lock_settings_wifi_signal_container, "field 'wifiSignalContainer' and method 'wifiSignalStrengthInLock'");
    target.wifiSignalContainer = Utils.castView(view, R.id.lock_settings_wifi_signal_container, "field 'wifiSignalContainer'", FrameLayout.class);
    wifiSignalContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.wifiSignalStrengthInLock();
      }
    });
    // Field and handler share the name switchWifiNetworks; the listed switch-wifi title is a
    // different id.
    view = Utils.findRequiredView(source, R.id.lock_settings_switch_wifi_container, "field 'switchWifiNetworks' and method 'switchWifiNetworks'");
    target.switchWifiNetworks = Utils.castView(view, R.id.lock_settings_switch_wifi_container, "field 'switchWifiNetworks'", FrameLayout.class);
    switchWifiNetworksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchWifiNetworks();
      }
    });
    // Unlike the calibrate row above, nothing from this row appears in lockDependentViews.
    view = Utils.findRequiredView(source, R.id.lock_settings_handing_calibration, "field 'lockHandingCalibrationContainer' and method 'onHandingCalibrateClick'");
    target.lockHandingCalibrationContainer = Utils.castView(view, R.id.lock_settings_handing_calibration, "field 'lockHandingCalibrationContainer'", FrameLayout.class);
    lockHandingCalibrationContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHandingCalibrateClick();
      }
    });
    target.troubleShoot_info_group = Utils.findRequiredViewAsType(source, R.id.lock_settings_information_group, "field 'troubleShoot_info_group'", TitledViewGroup.class);
    // The remote-access and hide-entry-codes switches and their messages are bound without
    // listeners, unlike the two switches that follow, whose checked changes go straight to the
    // activity.
    target.secureRemoteAccessSwitch = Utils.findRequiredViewAsType(source, R.id.lock_settings_secure_remote_access_switch, "field 'secureRemoteAccessSwitch'", Switch.class);
    target.secureRemoteAccessMessage = Utils.findRequiredViewAsType(source, R.id.lock_setting_secure_remote_access_message, "field 'secureRemoteAccessMessage'", TextView.class);
    target.hideEntryCodeMessage = Utils.findRequiredViewAsType(source, R.id.lock_settings_hide_enty_codes_message, "field 'hideEntryCodeMessage'", TextView.class);
    target.securitySettingsContainer = Utils.findRequiredViewAsType(source, R.id.lock_settings_security_group, "field 'securitySettingsContainer'", TitledViewGroup.class);
    target.hideEntryCodeSwitch = Utils.findRequiredViewAsType(source, R.id.lock_settings_hide_enty_codes_switch, "field 'hideEntryCodeSwitch'", Switch.class);
    // This binding keeps the view under a shorter field name than the activity's field named in
    // the description; only the id ties them together.
    view = Utils.findRequiredView(source, R.id.lock_settings_disable_entry_codes_secure_mode_switch, "field 'disableEntryCodesWhenSecureModeSwitch' and method 'onDisableEntryCodesWhenSecureModeSwitchClicked'");
    target.disableEntryCodesWhenSecureModeSwitch = Utils.castView(view, R.id.lock_settings_disable_entry_codes_secure_mode_switch, "field 'disableEntryCodesWhenSecureModeSwitch'", Switch.class);
    disableEntryCodesSecureModeSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onDisableEntryCodesWhenSecureModeSwitchClicked(isChecked);
      }
    });
    // Same pattern as the switch above; the handler name adds Key, which the field and id do not.
    view = Utils.findRequiredView(source, R.id.lock_settings_enable_legacy_tag_switch, "field 'enableLegacyTagSwitch' and method 'onEnableLegacyKeyTagSwitchClicked'");
    target.enableLegacyTagSwitch = Utils.castView(view, R.id.lock_settings_enable_legacy_tag_switch, "field 'enableLegacyTagSwitch'", Switch.class);
    enableLegacyTagSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onEnableLegacyKeyTagSwitchClicked(isChecked);
      }
    });
    // From here, views are bound only for their click handler: the description names just a
    // method, nothing is written to the activity, and the saved view exists only so unbind can
    // detach it.
    view = Utils.findRequiredView(source, R.id.lock_settings_active_monitoring_container, "method 'onActiveMonitoringClicked'");
    activeMonitoringContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActiveMonitoringClicked();
      }
    });
    // The platforms container, unlike the platforms group field bound earlier under another id,
    // takes clicks.
    view = Utils.findRequiredView(source, R.id.lock_settings_platforms_container, "method 'onZwaveContainerClicked'");
    platformsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onZwaveContainerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_device_info, "method 'onDeviceInfoClicked'");
    deviceInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeviceInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_troubleshoot, "method 'onTroubleshootClick'");
    troubleshootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTroubleshootClick();
      }
    });
    // A debounced click on the reset row calls resetLock directly; this binding adds no
    // confirmation step.
    view = Utils.findRequiredView(source, R.id.lock_settings_reset_container, "method 'resetLock'");
    resetLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resetLock();
      }
    });
    // The disconnect click target is this title view, not disconnectWifiContainer; the same title
    // id is reused in lockDependentViews.
    view = Utils.findRequiredView(source, R.id.lock_settings_disconnect_wifi_title, "method 'disconnectFromCurrentWifiNetwork'");
    disconnectWifiTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.disconnectFromCurrentWifiNetwork();
      }
    });
    // Collects 18 views in argument order by looking each id up again. Because findRequiredView
    // throws instead of returning null, the null filtering never drops an entry, and a missing id
    // fails construction here. Fourteen ids repeat views bound above, so the list shares those
    // objects; four title and settings ids appear only here.
    target.lockDependentViews = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.lock_settings_sounds_switch, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_auto_lock_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_auto_close_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_autounlock_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_auto_open_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_doorsense_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_calibrate_title, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_zwave_settings, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_pulse_length_adjustment_title, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_connect_wifi_title, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_disconnect_wifi_title, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_switch_wifi_title, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_unlatch_time_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_low_battery_unlock_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_unity_keypad, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_unity_device, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_shabbat_mode_switch, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_shabbat_mode_message, "field 'lockDependentViews'"));
    // Colors are resolved once through the root view's context and stored as ints, so later theme
    // changes do not reach darkGray and lightishGray.
    Context context = source.getContext();
    target.darkGray = context.getColor(R.color.aug_dark_gray);
    target.lightishGray = context.getColor(R.color.aug_lightish_gray);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockSettingsActivityJ target = this.target;
    // Reading target into a local and clearing the field before anything else makes a repeated
    // call fail before any view is touched, while the local still lets the method null the
    // activity's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references into the view tree; fields bound without listeners are only
    // cleared here, and lockDependentViews is dropped as a whole without touching its entries.
    target.coordinatorLayout = null;
    target.toolbar = null;
    target.lockNameContainer = null;
    target.soundsSwitch = null;
    target.automationGroupContainer = null;
    target.autolockContainer = null;
    target.lockingSchedule = null;
    target.autoCloseContainer = null;
    target.autoUnlockContainer = null;
    target.autoOpenContainer = null;
    target.latchTimeContainer = null;
    target.shabbatModeSwitch = null;
    target.shabbatModeMessage = null;
    target.doorsenseContainer = null;
    target.doorAjarContainer = null;
    target.lowBatteryUnlockContainer = null;
    target.programmingCodeContainer = null;
    target.installGuideContainer = null;
    target.doorsenseGroup = null;
    target.zwaveGroup = null;
    target.soundGroup = null;
    target.unitySettingsContainer = null;
    target.pulseLengthAdjustmentContainer = null;
    target.pulseLengthAdjustmentText = null;
    target.unityKeypadSettings = null;
    target.unitydeviceSettings = null;
    target.connectWifiContainer = null;
    target.disconnectWifiContainer = null;
    target.dualLockContainer = null;
    target.external_platforms = null;
    target.yale_smart_module = null;
    target.set_up_matter = null;
    target.notifyWhenOfflineSwitch = null;
    target.lockCalibrationContainer = null;
    target.wifiStatusText = null;
    target.wifiSignalContainer = null;
    target.switchWifiNetworks = null;
    target.lockHandingCalibrationContainer = null;
    target.troubleShoot_info_group = null;
    target.secureRemoteAccessSwitch = null;
    target.secureRemoteAccessMessage = null;
    target.hideEntryCodeMessage = null;
    target.securitySettingsContainer = null;
    target.hideEntryCodeSwitch = null;
    target.disableEntryCodesWhenSecureModeSwitch = null;
    target.enableLegacyTagSwitch = null;
    target.lockDependentViews = null;

    // Removing each listener breaks the view-to-activity path through the captured target.
    // Checkable views get setOnCheckedChangeListener(null) after the same CompoundButton cast
    // instead, since clearing the click listener would leave their checked-change listener
    // attached.
    lockNameContainerView.setOnClickListener(null);
    lockNameContainerView = null;
    ((CompoundButton) soundsSwitchView).setOnCheckedChangeListener(null);
    soundsSwitchView = null;
    autolockContainerView.setOnClickListener(null);
    autolockContainerView = null;
    lockingScheduleView.setOnClickListener(null);
    lockingScheduleView = null;
    autoCloseContainerView.setOnClickListener(null);
    autoCloseContainerView = null;
    autoUnlockContainerView.setOnClickListener(null);
    autoUnlockContainerView = null;
    autoOpenContainerView.setOnClickListener(null);
    autoOpenContainerView = null;
    latchTimeContainerView.setOnClickListener(null);
    latchTimeContainerView = null;
    ((CompoundButton) shabbatModeSwitchView).setOnCheckedChangeListener(null);
    shabbatModeSwitchView = null;
    doorsenseContainerView.setOnClickListener(null);
    doorsenseContainerView = null;
    doorAjarContainerView.setOnClickListener(null);
    doorAjarContainerView = null;
    lowBatteryUnlockContainerView.setOnClickListener(null);
    lowBatteryUnlockContainerView = null;
    programmingCodeContainerView.setOnClickListener(null);
    programmingCodeContainerView = null;
    installGuideContainerView.setOnClickListener(null);
    installGuideContainerView = null;
    pulseLengthAdjustmentContainerView.setOnClickListener(null);
    pulseLengthAdjustmentContainerView = null;
    unityKeypadSettingsView.setOnClickListener(null);
    unityKeypadSettingsView = null;
    unitydeviceSettingsView.setOnClickListener(null);
    unitydeviceSettingsView = null;
    connectWifiContainerView.setOnClickListener(null);
    connectWifiContainerView = null;
    dualLockContainerView.setOnClickListener(null);
    dualLockContainerView = null;
    yaleSmartModuleView.setOnClickListener(null);
    yaleSmartModuleView = null;
    lockCalibrationContainerView.setOnClickListener(null);
    lockCalibrationContainerView = null;
    wifiSignalContainerView.setOnClickListener(null);
    wifiSignalContainerView = null;
    switchWifiNetworksView.setOnClickListener(null);
    switchWifiNetworksView = null;
    lockHandingCalibrationContainerView.setOnClickListener(null);
    lockHandingCalibrationContainerView = null;
    ((CompoundButton) disableEntryCodesSecureModeSwitchView).setOnCheckedChangeListener(null);
    disableEntryCodesSecureModeSwitchView = null;
    ((CompoundButton) enableLegacyTagSwitchView).setOnCheckedChangeListener(null);
    enableLegacyTagSwitchView = null;
    // The method-only views come last; after these, the binding holds no view references.
    activeMonitoringContainerView.setOnClickListener(null);
    activeMonitoringContainerView = null;
    platformsContainerView.setOnClickListener(null);
    platformsContainerView = null;
    deviceInfoView.setOnClickListener(null);
    deviceInfoView = null;
    troubleshootView.setOnClickListener(null);
    troubleshootView = null;
    resetLockView.setOnClickListener(null);
    resetLockView = null;
    disconnectWifiTitleView.setOnClickListener(null);
    disconnectWifiTitleView = null;
  }
}
