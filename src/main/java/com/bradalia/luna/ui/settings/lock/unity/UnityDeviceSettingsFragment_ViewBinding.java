/*
 * Binds the device-settings fragment's views from its inflated layout and sends user input on them
 * to the fragment's handlers. The constructor fills the fragment's view fields and attaches
 * listeners: debounced click listeners on the language and volume rows, and checked-change
 * listeners on the inside-light and delivery-box switches. The listener views are also kept in
 * this object. unbind is called once, after construction, and reverses all of it: it clears the
 * fragment's fields, detaches each listener and drops the kept views.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.widgets.RippleTitleValueView;

public class UnityDeviceSettingsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is how a repeated unbind call is detected.
     */
    public UnityDeviceSettingsFragment target;
    /**
     * These four views are kept only so unbind can remove their listeners; the fragment's own
     * fields are cleared separately.
     */
    public View languageView;
    public View volumeView;
    public View internalLightView;
    public View deliveryBoxModeView;

    @UiThread
    public UnityDeviceSettingsFragment_ViewBinding(final UnityDeviceSettingsFragment target, View source) {
        this.target = target;
        // Each required lookup fails with an exception carrying the quoted description if the id
        // is absent from source, so the layout must contain every id bound here.
        target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinator'", CoordinatorLayout.class);
        View view = Utils.findRequiredView(source, R.id.unity_device_audio_language, "field 'languageButton' and method 'onLanguageClicked'");
        target.languageButton = Utils.castView(view, R.id.unity_device_audio_language, "field 'languageButton'", RippleTitleValueView.class);
        languageView = view;
        // The debouncing listener drops a repeat click that arrives before it re-enables, so a
        // quick double tap reaches onLanguageClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLanguageClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.unity_device_audio_volume, "field 'volumeButton' and method 'onVolumeClicked'");
        target.volumeButton = Utils.castView(view, R.id.unity_device_audio_volume, "field 'volumeButton'", RippleTitleValueView.class);
        volumeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onVolumeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.unity_device_inside_indicator_switch, "field 'internalLightSwitch' and method 'onInsideLedChanged'");
        target.internalLightSwitch = Utils.castView(view, R.id.unity_device_inside_indicator_switch, "field 'internalLightSwitch'", Switch.class);
        internalLightView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onInsideLedChanged(isChecked);
            }
        });
        // The delivery-box row and its text are bound as fields only; they get no listener and
        // need nothing detached in unbind.
        target.deliveryBoxLinearLayout = Utils.findRequiredViewAsType(source, R.id.unity_device_delivery_box_mode, "field 'deliveryBoxLinearLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.unity_device_delivery_box_mode_switch, "field 'deliveryBoxModeSwitch' and method 'onDeliveryBoxModeChanged'");
        target.deliveryBoxModeSwitch = Utils.castView(view, R.id.unity_device_delivery_box_mode_switch, "field 'deliveryBoxModeSwitch'", Switch.class);
        deliveryBoxModeView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onDeliveryBoxModeChanged(isChecked);
            }
        });
        target.deliveryBoxModeText = Utils.findRequiredViewAsType(source, R.id.unity_device_delivery_box_mode_text, "field 'deliveryBoxModeText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnityDeviceSettingsFragment target = this.target;
        // A second unbind throws rather than passing silently, because target was already nulled
        // by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.coordinator = null;
        target.languageButton = null;
        target.volumeButton = null;
        target.internalLightSwitch = null;
        target.deliveryBoxLinearLayout = null;
        target.deliveryBoxModeSwitch = null;
        target.deliveryBoxModeText = null;
        // Removing the listeners matters because each anonymous listener captures the fragment, so
        // without this the views would keep referencing it after unbinding.
        this.languageView.setOnClickListener(null);
        this.languageView = null;
        this.volumeView.setOnClickListener(null);
        this.volumeView = null;
        ((CompoundButton) this.internalLightView).setOnCheckedChangeListener(null);
        this.internalLightView = null;
        ((CompoundButton) this.deliveryBoxModeView).setOnCheckedChangeListener(null);
        this.deliveryBoxModeView = null;
    }
}
