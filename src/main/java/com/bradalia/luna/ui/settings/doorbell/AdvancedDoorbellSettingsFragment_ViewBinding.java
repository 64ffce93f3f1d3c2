/*
 * Finds the advanced doorbell settings views inside a root view, stores them in the fragment's
 * fields, and routes one switch and two click targets to fragment methods. unbind undoes all of
 * it. The constructor has to run with the inflated layout before the fragment uses those fields.
 * unbind comes after it and may run only once, because a second call throws. The three View fields
 * keep the listener-bearing views so unbind can detach them after the fragment's own fields are
 * cleared.
 */
package com.bradalia.luna.ui.settings.doorbell;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;

public class AdvancedDoorbellSettingsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value is what marks the binding as already cleared.
     */
    public AdvancedDoorbellSettingsFragment target;
    public View nightVisionSwitchView;
    public View nightVisionBrightnessView;
    public View powerProfileButtonView;

    /**
     * Eight ids are required. A missing id or a view of another class makes the Utils lookup
     * throw, and the fields assigned before the failure stay set.
     */
    @UiThread
    public AdvancedDoorbellSettingsFragment_ViewBinding(final AdvancedDoorbellSettingsFragment target, View source) {
        this.target = target;
        target.batteryWarning = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_advanced_warning, "field 'batteryWarning'", TextView.class);
        target.pirContainer = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_pir_sensitivity_container, "field 'pirContainer'", Group.class);
        target.pirSlider = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_pir_slider, "field 'pirSlider'", SeekBar.class);
        target.pirSliderValue = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_pir_value, "field 'pirSliderValue'", TextView.class);
        target.videoQualityField = Utils.findRequiredViewAsType(source, R.id.doorbell_settings_video_quality_container, "field 'videoQualityField'", RippleTitleValueView.class);
        // Views that also get a listener are found untyped first, so the same View can be cast for
        // the fragment field and kept for unbind. The description names both field and method for
        // the error text.
        View view = Utils.findRequiredView(source, R.id.doorbell_settings_hydra_night_vision, "field 'nightVisionSwitch' and method 'onNightVisionChecked'");
        target.nightVisionSwitch = Utils.castView(view, R.id.doorbell_settings_hydra_night_vision, "field 'nightVisionSwitch'", Switch.class);
        this.nightVisionSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checked changes go straight through with no debounce, so a setChecked call from code
            // that changes the state also reaches onNightVisionChecked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onNightVisionChecked(isChecked);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.doorbell_settings_hydra_night_vision_brightness, "field 'nightVisionBrightness' and method 'onBrightnessClicked'");
        target.nightVisionBrightness = Utils.castView(view2, R.id.doorbell_settings_hydra_night_vision_brightness, "field 'nightVisionBrightness'", RippleTitleValueView.class);
        this.nightVisionBrightnessView = view2;
        // DebouncingOnClickListener ignores a second click in quick succession, so a double tap
        // calls onBrightnessClicked once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBrightnessClicked();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.doorbell_settings_advanced_power_savings_enable, "field 'powerProfileButton' and method 'onPowerSavingsEnableClick'");
        target.powerProfileButton = Utils.castView(view3, R.id.doorbell_settings_advanced_power_savings_enable, "field 'powerProfileButton'", TextView.class);
        this.powerProfileButtonView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPowerSavingsEnableClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AdvancedDoorbellSettingsFragment target = this.target;
        // A repeat unbind lands here, because the first call nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Fields are cleared first, then listeners. Each anonymous listener captures target, so
        // one left on a view that outlives the binding would keep the fragment reachable.
        target.batteryWarning = null;
        target.pirContainer = null;
        target.pirSlider = null;
        target.pirSliderValue = null;
        target.videoQualityField = null;
        target.nightVisionSwitch = null;
        target.nightVisionBrightness = null;
        target.powerProfileButton = null;
        ((CompoundButton) this.nightVisionSwitchView).setOnCheckedChangeListener(null);
        this.nightVisionSwitchView = null;
        this.nightVisionBrightnessView.setOnClickListener(null);
        this.nightVisionBrightnessView = null;
        this.powerProfileButtonView.setOnClickListener(null);
        this.powerProfileButtonView = null;
    }
}
