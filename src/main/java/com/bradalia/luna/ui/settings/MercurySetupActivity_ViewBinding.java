/*
 * Binds the keypad setup layout to its activity: the constructor finds nineteen views under
 * source, among them the footer buttons, setup image and text, spinner group, test code area,
 * activity and fragment containers and a ChooseFlagshipDeviceView, and writes each into an
 * activity field. Only the header back view gets a click handler, which forwards debounced taps to
 * actionBarBack. unbind nulls every field it set and detaches that handler, and throws
 * IllegalStateException if it is called a second time.
 */
package com.bradalia.luna.ui.settings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.ChooseFlagshipDeviceView;

public class MercurySetupActivity_ViewBinding implements Unbinder {

    /**
     * Non-null between construction and the first unbind; unbind relies on the null to refuse a
     * second call.
     */
    public MercurySetupActivity target;

    /**
     * The back view is not stored on the activity, so unbind can reach it only through this
     * reference to remove its listener.
     */
    public View backButtonView;

    @UiThread
    public MercurySetupActivity_ViewBinding(MercurySetupActivity target, View source) {
        this.target = target;

        // A missing id or a view of another class makes the lookup throw IllegalStateException
        // with the quoted field text, so each of these views must exist in the layout with exactly
        // the stated type.
        target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionBarTitle'", TextView
                .class);
        target.footerRightButtonText = Utils.findRequiredViewAsType(source, R.id.footer_right_button, "field 'footerRightButtonText'", TextView
                .class);
        target.footerCenterButtonText = Utils.findRequiredViewAsType(source, R.id.footer_center_button, "field 'footerCenterButtonText'",
                TextView
                .class);
        target.footerCenterButtonContainer = Utils.findRequiredViewAsType(source, R.id.footer_center_button_container, "field " +
                "'footerCenterButtonContainer'", FrameLayout.class);
        target.setupImageView = Utils.findRequiredViewAsType(source, R.id.setup_keypad_image, "field 'setupImageView'", ImageView.class);
        target.setupTextView = Utils.findRequiredViewAsType(source, R.id.setup_keypad_text, "field 'setupTextView'", TextView.class);
        // The layout element at setup_keypad_choose_lock must be a ChooseFlagshipDeviceView or a
        // subclass, otherwise the type check fails here and binding stops.
        target.chooseFlagshipDeviceView = Utils.findRequiredViewAsType(source, R.id.setup_keypad_choose_lock, "field" +
                " 'chooseFlagshipDeviceView'", ChooseFlagshipDeviceView.class);
        target.circleImage = Utils.findRequiredViewAsType(source, R.id.setup_keypad_circle_image, "field 'circleImage'", ImageView.class);
        target.footer = Utils.findRequiredViewAsType(source, R.id.setup_keypad_footer, "field 'footer'", RelativeLayout.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.setup_keypad_spinner, "field 'spinner'", ProgressBar.class);
        target.spinnerText = Utils.findRequiredViewAsType(source, R.id.setup_keypad_spinner_message, "field 'spinnerText'", TextView.class);
        target.testCodeContainer = Utils.findRequiredViewAsType(source, R.id.setup_keypad_test_code_container, "field 'testCodeContainer'",
                RelativeLayout.class);
        target.testCodeField = Utils.findRequiredViewAsType(source, R.id.setup_keypad_test_code_field, "field 'testCodeField'", TextView.class);
        target.activityContainer = Utils.findRequiredViewAsType(source, R.id.setup_keypad_activity_container, "field " +
                "'activityContainer'", RelativeLayout.class);
        target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.setup_keypad_fragment_container, "field " +
                "'fragmentContainer'", FrameLayout.class);
        target.spinnerContainer = Utils.findRequiredViewAsType(source, R.id.setup_keypad_spinner_container,
                "field 'spinnerContainer'", RelativeLayout.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'",
                CoordinatorLayout.class);
        // These two help and quit views are bound only as TextView fields and get no click handler
        // in this binding, so any click handling for them must be set up elsewhere.
        target.keypadHelpButton = Utils.findRequiredViewAsType(source, R.id.mercury_setup_keypad_help, "field 'keypadHelpButton'",
                TextView.class);
        target.quitSetupButton = Utils.findRequiredViewAsType(source, R.id.mercury_setup_quit_setup, "field 'quitSetupButton'",
                TextView.class);

        backButtonView = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'actionBarBack'");
        // Debounced so that a rapid second tap is dropped while the first is pending; the listener
        // captures the constructor's target parameter and keeps the activity reachable until
        // unbind detaches it.
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionBarBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MercurySetupActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the field first means a repeated unbind fails at the check above.
        this.target = null;

        target.actionBarTitle = null;
        target.footerRightButtonText = null;
        target.footerCenterButtonText = null;
        target.footerCenterButtonContainer = null;
        target.setupImageView = null;
        target.setupTextView = null;
        target.chooseFlagshipDeviceView = null;
        target.circleImage = null;
        target.footer = null;
        target.spinner = null;
        target.spinnerText = null;
        target.testCodeContainer = null;
        target.testCodeField = null;
        target.activityContainer = null;
        target.fragmentContainer = null;
        target.spinnerContainer = null;
        target.coordinatorLayout = null;
        target.keypadHelpButton = null;
        target.quitSetupButton = null;

        // Removing the listener drops the captured reference to the activity, which clearing
        // this.target alone does not release.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
