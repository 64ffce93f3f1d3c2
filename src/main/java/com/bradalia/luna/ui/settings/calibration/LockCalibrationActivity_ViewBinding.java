/*
 * Binds the calibration screen's views to fields of LockCalibrationActivity, wires the header back
 * button, and undoes all of it on unbind. The constructor looks up each view id in the source
 * tree, casts it to the field's type and assigns it. Utils.findRequiredView and castView throw,
 * quoting the field text, when an id is absent or the view has the wrong class. The binding keeps
 * the target and the back button so unbind can null the fields and drop the listener, and unbind
 * may run only once.
 */
package com.bradalia.luna.ui.settings.calibration;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.balysv.materialripple.MaterialRippleLayout;

public class LockCalibrationActivity_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and cleared by unbind; null here marks the bindings as already
     * cleared.
     */
    public LockCalibrationActivity target;
    /**
     * Kept only so unbind can remove its click listener.
     */
    public View headerBackButton;

    @UiThread
    public LockCalibrationActivity_ViewBinding(LockCalibrationActivity target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LockCalibrationActivity_ViewBinding(final LockCalibrationActivity target, View source) {
        this.target = target;

        View view;
        // Each pair of calls finds the view by id and then casts it; the quoted string names the
        // field only for the error message.
        view = Utils.findRequiredView(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'");
        target.coordinatorLayout = Utils.castView(view, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
        view = Utils.findRequiredView(source, R.id.header_action_bar_title, "field 'actionbarTitle'");
        target.actionbarTitle = Utils.castView(view, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.calibrate_hero, "field 'heroSwitcher'");
        target.heroSwitcher = Utils.castView(view, R.id.calibrate_hero, "field 'heroSwitcher'", ViewSwitcher.class);
        view = Utils.findRequiredView(source, R.id.calibrate_body_switcher, "field 'bodySwitcher'");
        target.bodySwitcher = Utils.castView(view, R.id.calibrate_body_switcher, "field 'bodySwitcher'", TextSwitcher.class);
        view = Utils.findRequiredView(source, R.id.calibrate_button_neutral, "field 'neutralRippleLayout'");
        target.neutralRippleLayout = Utils.castView(view, R.id.calibrate_button_neutral, "field 'neutralRippleLayout'", MaterialRippleLayout.class);
        view = Utils.findRequiredView(source, R.id.calibrate_button_neutral_inner, "field 'neutralButton'");
        target.neutralButton = Utils.castView(view, R.id.calibrate_button_neutral_inner, "field 'neutralButton'", TextView.class);
        view = Utils.findRequiredView(source, R.id.calibrate_button_positive, "field 'positiveRippleLayout'");
        target.positiveRippleLayout = Utils.castView(view, R.id.calibrate_button_positive, "field 'positiveRippleLayout'", MaterialRippleLayout.class);
        view = Utils.findRequiredView(source, R.id.calibrate_button_positive_inner, "field 'positiveButton'");
        target.positiveButton = Utils.castView(view, R.id.calibrate_button_positive_inner, "field 'positiveButton'", TextView.class);
        view = Utils.findRequiredView(source, R.id.calibrate_fragment_frame, "field 'fragmentFrame'");
        target.fragmentFrame = Utils.castView(view, R.id.calibrate_fragment_frame, "field 'fragmentFrame'", FrameLayout.class);
        // The back button is kept as a plain View because only its click matters, not its type.
        view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'onBackPressed'");
        headerBackButton = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so a double tap does not call
        // onBackPressed twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LockCalibrationActivity target = this.target;
        // A second unbind fails loudly instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coordinatorLayout = null;
        target.actionbarTitle = null;
        target.heroSwitcher = null;
        target.bodySwitcher = null;
        target.neutralRippleLayout = null;
        target.neutralButton = null;
        target.positiveRippleLayout = null;
        target.positiveButton = null;
        target.fragmentFrame = null;

        // Removing the listener stops the view from holding the anonymous listener, which
        // references the activity.
        headerBackButton.setOnClickListener(null);
        headerBackButton = null;
    }
}
