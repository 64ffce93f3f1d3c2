/*
 * Attaches a SmartLockSetupActivity to the views of its layout. The constructor fills the target's
 * view fields from required lookups. It routes clicks on the header back ripple to the target's
 * onBackPressed through a debounced listener. unbind must follow construction and runs once: it
 * nulls those fields, removes the back listener and drops the target, so a repeat call throws.
 */
package com.bradalia.luna.ui.setup.lock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.RippleFrameLayout;

public class SmartLockSetupActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value means the bindings are gone.
     */
    public SmartLockSetupActivity target;

    /**
     * The back ripple has no target field, so this is the only handle unbind has to remove its
     * listener.
     */
    public View backButtonView;

    @UiThread
    public SmartLockSetupActivity_ViewBinding(final SmartLockSetupActivity target, View source) {
        this.target = target;

        View view;
        // rootView and toolbar use the untyped lookup, so no class check is made on whatever view
        // carries these ids.
        target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
        target.toolbar = Utils.findRequiredView(source, R.id.smartlock_setup_header, "field 'toolbar'");
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        target.heroSwitcher = Utils.findRequiredViewAsType(source, R.id.smartlock_setup_hero, "field 'heroSwitcher'", ViewSwitcher.class);
        // Both buttons must be RippleFrameLayout widgets; the typed lookup fails if the layout
        // uses another class for these ids.
        target.positiveButton = Utils.findRequiredViewAsType(source, R.id.smartlock_setup_positive, "field 'positiveButton'", RippleFrameLayout.class);
        target.neutralButton = Utils.findRequiredViewAsType(source, R.id.smartlock_setup_neutral_light, "field 'neutralButton'", RippleFrameLayout.class);
        target.progressContainer = Utils.findRequiredViewAsType(source, R.id.smartlock_setup_progress_container, "field 'progressContainer'", LinearLayout.class);
        target.textSwitcher = Utils.findRequiredViewAsType(source, R.id.smartlock_setup_content, "field 'textSwitcher'", TextSwitcher.class);
        target.fragmentFrame = Utils.findRequiredViewAsType(source, R.id.smartlock_setup_frame, "field 'fragmentFrame'", FrameLayout.class);
        target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.backgroundImage, "field 'backgroundImage'", ImageView.class);
        target.deviceImageView = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImageView'", ImageView.class);
        target.errorImage = Utils.findRequiredViewAsType(source, R.id.errorImage, "field 'errorImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
        backButtonView = view;
        // The debouncing listener ignores further clicks until its re-enable step runs on the main
        // thread, so a fast double tap does not call onBackPressed twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SmartLockSetupActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.toolbar = null;
        target.actionbarTitle = null;
        target.heroSwitcher = null;
        target.positiveButton = null;
        target.neutralButton = null;
        target.progressContainer = null;
        target.textSwitcher = null;
        target.fragmentFrame = null;
        target.backgroundImage = null;
        target.deviceImageView = null;
        target.errorImage = null;

        // The listener reaches the activity through its captured parameter, so detaching it is
        // still needed even though this.target is already null.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
