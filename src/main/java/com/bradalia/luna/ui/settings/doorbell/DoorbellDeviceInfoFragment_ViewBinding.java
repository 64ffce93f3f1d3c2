/*
 * Fills the device-info fragment's status icon and texts, four header/value pairs, the signal
 * explanation and the troubleshooting text from a root view. Debounced taps on the troubleshooting
 * text go to onTroubleClick. The constructor binds everything in one pass. unbind clears the
 * fields and the listener and may run only once, after which the fragment should not touch these
 * views.
 */
package com.bradalia.luna.ui.settings.doorbell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DoorbellDeviceInfoFragment_ViewBinding implements Unbinder {
    public DoorbellDeviceInfoFragment target;
    /**
     * Kept apart from target.troubleshooting so unbind can still remove the click listener after
     * the fragment field is nulled.
     */
    public View troubleshootingView;

    /**
     * Thirteen ids are required. A missing one, or a view of another class, throws partway through
     * and leaves the earlier fields assigned.
     */
    @UiThread
    public DoorbellDeviceInfoFragment_ViewBinding(final DoorbellDeviceInfoFragment target, View source) {
        this.target = target;
        target.statusIcon = Utils.findRequiredViewAsType(source, R.id.doorbell_info_status_icon, "field 'statusIcon'", ImageView.class);
        target.statusHeader = Utils.findRequiredViewAsType(source, R.id.doorbell_info_status_header, "field 'statusHeader'", TextView.class);
        target.statusDescr = Utils.findRequiredViewAsType(source, R.id.doorbell_info_status_description, "field 'statusDescr'", TextView.class);
        target.firstHeader = Utils.findRequiredViewAsType(source, R.id.doorbell_info_first_header, "field 'firstHeader'", TextView.class);
        target.firstValue = Utils.findRequiredViewAsType(source, R.id.doorbell_info_first_value, "field 'firstValue'", TextView.class);
        target.secondHeader = Utils.findRequiredViewAsType(source, R.id.doorbell_info_second_header, "field 'secondHeader'", TextView.class);
        target.secondValue = Utils.findRequiredViewAsType(source, R.id.doorbell_info_second_value, "field 'secondValue'", TextView.class);
        target.wifiExpl = Utils.findRequiredViewAsType(source, R.id.doorbell_info_rssi_explanation, "field 'wifiExpl'", TextView.class);
        target.thirdHeader = Utils.findRequiredViewAsType(source, R.id.doorbell_info_third_header, "field 'thirdHeader'", TextView.class);
        target.thirdValue = Utils.findRequiredViewAsType(source, R.id.doorbell_info_third_value, "field 'thirdValue'", TextView.class);
        target.fourthHeader = Utils.findRequiredViewAsType(source, R.id.doorbell_info_fourth_header, "field 'fourthHeader'", TextView.class);
        target.fourthValue = Utils.findRequiredViewAsType(source, R.id.doorbell_info_fourth_value, "field 'fourthValue'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.doorbell_info_troubleshoot, "field 'troubleshooting' and method 'onTroubleClick'");
        target.troubleshooting = Utils.castView(view, R.id.doorbell_info_troubleshoot, "field 'troubleshooting'", TextView.class);
        this.troubleshootingView = view;
        // This is the only view with a listener. The debounce keeps a rapid double tap from
        // reaching onTroubleClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTroubleClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DoorbellDeviceInfoFragment target = this.target;
        // A null target means unbind already ran, so a repeat call fails loudly instead of
        // touching the nulled view field below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.statusIcon = null;
        target.statusHeader = null;
        target.statusDescr = null;
        target.firstHeader = null;
        target.firstValue = null;
        target.secondHeader = null;
        target.secondValue = null;
        target.wifiExpl = null;
        target.thirdHeader = null;
        target.thirdValue = null;
        target.fourthHeader = null;
        target.fourthValue = null;
        target.troubleshooting = null;
        // Detaching the listener drops the view's path to the fragment, which the anonymous class
        // captured as target.
        this.troubleshootingView.setOnClickListener(null);
        this.troubleshootingView = null;
    }
}
