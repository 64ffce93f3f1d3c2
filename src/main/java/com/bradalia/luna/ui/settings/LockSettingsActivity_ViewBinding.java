/*
 * Butter Knife binding for LockSettingsActivity. It finds each required view in a root view,
 * stores typed views in the activity's fields, and attaches click or check listeners that call the
 * activity's handlers. It also builds a list of lock-dependent views and resolves two colours. The
 * binding keeps its own reference to every view that has a listener, so unbind can detach each
 * listener after clearing the activity's fields. A missing view, or one of the wrong type, makes
 * construction fail with an IllegalStateException that names the field or method.
 */
package com.bradalia.luna.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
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
import com.balysv.materialripple.MaterialRippleLayout;

public class LockSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. Null means the bindings were already cleared.
   */
  public LockSettingsActivity target;

  /**
   * These View fields exist for unbind. Several point at the same objects as the activity's typed
   * fields.
   */
  public View lockNameView;

  public View autoLockView;

  public View autoUnlockView;

  public View doorsenseView;

  public View doorAjarView;

  public View soundsSwitchView;

  public View activeMonitoringView;

  public View deviceInfoView;

  public View platformsView;

  public View resetView;

  public View installGuideView;

  public View calibrateView;

  public View unityKeypadView;

  public View unityDeviceView;

  public View troubleshootView;

  @UiThread
  public LockSettingsActivity_ViewBinding(LockSettingsActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockSettingsActivity_ViewBinding(final LockSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the field and the click handler, and the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.lock_settings_name, "field 'lockNameContainer' and method 'onLockNameClicked'");
    target.lockNameContainer = Utils.castView(view, R.id.lock_settings_name, "field 'lockNameContainer'", RippleTitleValueView.class);
    lockNameView = view;
    // Debounced: further clicks on any debounced view are dropped until a re-enable posted to the
    // main thread has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLockNameClicked();
      }
    });
    // The sounds switch gets a check-change listener instead of a click listener. The new state
    // goes straight to onLockSoundsChecked without debouncing, and the listener also fires when
    // the checked state is changed from code.
    view = Utils.findRequiredView(source, R.id.lock_settings_sounds_switch, "field 'soundsSwitch' and method 'onLockSoundsChecked'");
    target.soundsSwitch = Utils.castView(view, R.id.lock_settings_sounds_switch, "field 'soundsSwitch'", Switch.class);
    soundsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onLockSoundsChecked(checked);
      }
    });
    // The auto-lock, auto-unlock, door-sense, door-ajar and install rows follow the lock-name
    // pattern: one view is both a typed field and a debounced click target.
    view = Utils.findRequiredView(source, R.id.lock_settings_auto_lock_container, "field 'autolockContainer' and method 'onAutoLockClick'");
    target.autolockContainer = Utils.castView(view, R.id.lock_settings_auto_lock_container, "field 'autolockContainer'", RippleTitleValueView.class);
    autoLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAutoLockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_autounlock_container, "field 'autoUnlockContainer' and method 'onAutoUnlockClick'");
    target.autoUnlockContainer = Utils.castView(view, R.id.lock_settings_autounlock_container, "field 'autoUnlockContainer'", RippleTitleValueView.class);
    autoUnlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAutoUnlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_doorsense_container, "field 'doorsenseContainer' and method 'onDoorSenseClick'");
    target.doorsenseContainer = Utils.castView(view, R.id.lock_settings_doorsense_container, "field 'doorsenseContainer'", RippleTitleValueView.class);
    doorsenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoorSenseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_door_ajar_notification, "field 'doorAjarContainer' and method 'onDoorAjarNotificationClick'");
    target.doorAjarContainer = Utils.castView(view, R.id.lock_settings_door_ajar_notification, "field 'doorAjarContainer'", RippleTitleValueView.class);
    doorAjarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoorAjarNotificationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_install_container, "field 'installGuideContainer' and method 'onLockSettingsInstallContainerClicked'");
    // The install container is cast to MaterialRippleLayout, while the other rows above are
    // RippleTitleValueView.
    target.installGuideContainer = Utils.castView(view, R.id.lock_settings_install_container, "field 'installGuideContainer'", MaterialRippleLayout.class);
    installGuideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLockSettingsInstallContainerClicked();
      }
    });
    // These four groups are bound as fields only, with no listener.
    target.doorsenseGroup = Utils.findRequiredViewAsType(source, R.id.lock_settings_doorsense_group, "field 'doorsenseGroup'", TitledViewGroup.class);
    // The platforms group ID is stored in the zwaveGroup field.
    target.zwaveGroup = Utils.findRequiredViewAsType(source, R.id.lock_settings_platforms_group, "field 'zwaveGroup'", TitledViewGroup.class);
    target.soundGroup = Utils.findRequiredViewAsType(source, R.id.lock_settings_sounds_group, "field 'soundGroup'", TitledViewGroup.class);
    target.unitySettingsContainer = Utils.findRequiredViewAsType(source, R.id.lock_settings_unity_frame, "field 'unitySettingsContainer'", TitledViewGroup.class);
    // The unity keypad text and the unity device view both call onHostLockSettingsClick with the
    // clicked view, so the handler receives whichever of the two was tapped.
    view = Utils.findRequiredView(source, R.id.lock_settings_unity_keypad, "field 'unityKeypadSettings' and method 'onHostLockSettingsClick'");
    target.unityKeypadSettings = Utils.castView(view, R.id.lock_settings_unity_keypad, "field 'unityKeypadSettings'", TextView.class);
    unityKeypadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHostLockSettingsClick(clickedView);
      }
    });
    // Views bound only for a method have no field in the activity. The binding's own reference is
    // what lets unbind remove their listeners.
    view = Utils.findRequiredView(source, R.id.lock_settings_active_monitoring_container, "method 'onActiveMonitoringClicked'");
    activeMonitoringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActiveMonitoringClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_platforms_container, "method 'onZwaveContainerClicked'");
    platformsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onZwaveContainerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_calibrate_container, "method 'onCalibrateClick'");
    calibrateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCalibrateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_unity_device, "method 'onHostLockSettingsClick'");
    unityDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHostLockSettingsClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_device_info, "method 'onDeviceInfoClicked'");
    deviceInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeviceInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_troubleshoot, "method 'onTroubleshootClick'");
    troubleshootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTroubleshootClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lock_settings_reset_container, "method 'resetLock'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.resetLock();
      }
    });
    // The list repeats the sounds switch and three containers bound above, and adds the
    // calibrate-title and zwave-settings views, which appear nowhere else. findRequiredView throws
    // before any null could reach listFilteringNull, so a successful bind always yields all six
    // views.
    target.lockDependentViews = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.lock_settings_sounds_switch, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_auto_lock_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_autounlock_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_doorsense_container, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_calibrate_title, "field 'lockDependentViews'"), Utils.findRequiredView(source, R.id.lock_settings_zwave_settings, "field 'lockDependentViews'"));
    Context context = source.getContext();
    // Both colours are resolved once, at bind time, from the root view's context. Context.getColor
    // needs API level 23 or later.
    target.darkGray = context.getColor(R.color.aug_dark_gray);
    target.lightishGray = context.getColor(R.color.aug_lightish_gray);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first, then the listeners are detached through the
    // binding's own references.
    target.coordinatorLayout = null;
    target.toolbar = null;
    target.lockNameContainer = null;
    target.soundsSwitch = null;
    target.autolockContainer = null;
    target.autoUnlockContainer = null;
    target.doorsenseContainer = null;
    target.doorAjarContainer = null;
    target.installGuideContainer = null;
    target.doorsenseGroup = null;
    target.zwaveGroup = null;
    target.soundGroup = null;
    target.unitySettingsContainer = null;
    target.unityKeypadSettings = null;
    target.lockDependentViews = null;

    // Each listener is removed before its reference is dropped, so the views no longer call into
    // the unbound activity. The switch's check-change listener is cleared through a CompoundButton
    // cast.
    lockNameView.setOnClickListener(null);
    lockNameView = null;
    ((CompoundButton) soundsSwitchView).setOnCheckedChangeListener(null);
    soundsSwitchView = null;
    autoLockView.setOnClickListener(null);
    autoLockView = null;
    autoUnlockView.setOnClickListener(null);
    autoUnlockView = null;
    doorsenseView.setOnClickListener(null);
    doorsenseView = null;
    doorAjarView.setOnClickListener(null);
    doorAjarView = null;
    installGuideView.setOnClickListener(null);
    installGuideView = null;
    unityKeypadView.setOnClickListener(null);
    unityKeypadView = null;
    activeMonitoringView.setOnClickListener(null);
    activeMonitoringView = null;
    platformsView.setOnClickListener(null);
    platformsView = null;
    calibrateView.setOnClickListener(null);
    calibrateView = null;
    unityDeviceView.setOnClickListener(null);
    unityDeviceView = null;
    deviceInfoView.setOnClickListener(null);
    deviceInfoView = null;
    troubleshootView.setOnClickListener(null);
    troubleshootView = null;
    // After this line the binding holds no views.
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
