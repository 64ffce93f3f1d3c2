/*
 * Binds the keypad settings layout to its activity: the constructor stores eight views found under
 * source in the activity's fields and routes debounced clicks on the help, back and disconnect
 * views to onHelpClicked, onActionBarBack and disconnectClicked. unbind undoes all of it and may
 * run only once; a second call throws IllegalStateException.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class KeypadSettingsActivity_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and cleared by unbind, which treats a null value as proof that it has
     * already run.
     */
    public KeypadSettingsActivity target;

    /**
     * These three views are not given to the activity, so these references are the only way unbind
     * can reach them to remove their listeners.
     */
    public View helpButtonView;
    public View backButtonView;
    public View disconnectButtonView;

    @UiThread
    public KeypadSettingsActivity_ViewBinding(KeypadSettingsActivity target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException quoting the field text if the id is
        // missing under source or the view is not of the given class, so a layout change that
        // drops or retypes one of these views fails at bind time.
        target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinator'",
                CoordinatorLayout.class);
        target.keypadEnabledSwitch = Utils.findRequiredViewAsType(source, R.id.keypad_settings_keypad_enabled_switch, "field 'keypadEnabledSwitch'",
                Switch.class);
        target.powerSavingSwitch = Utils.findRequiredViewAsType(source, R.id.keypad_settings_keypad_power_saving_switch,
                "field 'powerSavingSwitch'", Switch.class);
        target.oneTouchLockSwitch = Utils.findRequiredViewAsType(source, R.id.keypad_settings_one_touch_lock_switch,
                "field 'oneTouchLockSwitch'", Switch.class);
        target.actionTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionTitle'",
                TextView.class);
        target.firmwareField = Utils.findRequiredViewAsType(source, R.id.keypad_settings_firmware_value, "field 'firmwareField'",
                TextView.class);
        target.serialNumberField = Utils.findRequiredViewAsType(source, R.id.keypad_settings_serial_number_value, "field 'serialNumberField'",
                TextView.class);
        target.batteryField = Utils.findRequiredViewAsType(source, R.id.keypad_settings_battery_value, "field 'batteryField'",
                TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.keypad_settings_help_button, "method 'onHelpClicked'");
        helpButtonView = view;
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending, so a quick double tap calls onHelpClicked once; the anonymous class captures
        // the constructor's target parameter, not the field.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHelpClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onActionBarBack'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onActionBarBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.keypad_settings_disconnect_button, "method 'disconnectClicked'");
        disconnectButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.disconnectClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        KeypadSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before any other step, so a repeated call stops at the check above.
        this.target = null;

        target.coordinator = null;
        target.keypadEnabledSwitch = null;
        target.powerSavingSwitch = null;
        target.oneTouchLockSwitch = null;
        target.actionTitle = null;
        target.firmwareField = null;
        target.serialNumberField = null;
        target.batteryField = null;

        // The listeners still hold the activity through the captured parameter even after
        // this.target is null, and only detaching them releases it.
        helpButtonView.setOnClickListener(null);
        helpButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        disconnectButtonView.setOnClickListener(null);
        disconnectButtonView = null;
    }
}
