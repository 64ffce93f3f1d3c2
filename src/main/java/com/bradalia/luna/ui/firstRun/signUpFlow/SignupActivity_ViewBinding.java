/*
 * Looks up the sign-up activity's coordinator layout, toolbar, app bar and progress bubble view in
 * the source view and stores them on the SignupActivity; unbind sets those four fields back to
 * null. No listeners are attached, so unbind has nothing else to detach.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.widgets.ProgressBubbleView;
import com.google.android.material.appbar.AppBarLayout;

public class SignupActivity_ViewBinding implements Unbinder {
    public SignupActivity target;

    /**
     * A missing id, or a view of another class, makes the lookup throw IllegalStateException
     * naming the quoted field.
     */
    @UiThread
    public SignupActivity_ViewBinding(SignupActivity target, View source) {
        this.target = target;

        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
        target.appBar = Utils.findRequiredViewAsType(source, R.id.header_action_bar, "field 'appBar'", AppBarLayout.class);
        target.progressBubbles = Utils.findRequiredViewAsType(source, R.id.signup_progress, "field 'progressBubbles'", ProgressBubbleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds this.target already null and throws.
        SignupActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.coordinatorLayout = null;
        target.toolbar = null;
        target.appBar = null;
        target.progressBubbles = null;
    }
}
