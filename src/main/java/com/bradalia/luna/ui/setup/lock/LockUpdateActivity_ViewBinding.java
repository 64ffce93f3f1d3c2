/*
 * Binds the views of a LockUpdateActivity's layout to its fields and clears them again. The
 * constructor resolves each id with a required lookup, which fails with an error naming the field
 * if a view is missing or of the wrong type. unbind nulls the same fields once and throws if
 * called again. No click handlers are bound, so unbind has no listeners to detach.
 */
package com.bradalia.luna.ui.setup.lock;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Declared final, so unbind carries no CallSuper requirement for subclasses.
 */
public final class LockUpdateActivity_ViewBinding implements Unbinder {
    public com.bradalia.luna.ui.setup.lock.LockUpdateActivity target;

    @UiThread
    public LockUpdateActivity_ViewBinding(com.bradalia.luna.ui.setup.lock.LockUpdateActivity target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or mismatched type aborts the constructor,
        // leaving the fields assigned before it set and the later ones unset.
        target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout_a, "field 'constraintLayout'", ConstraintLayout.class);
        target.headerImage = Utils.findRequiredViewAsType(source, R.id.setup_flow_ota_header_background, "field 'headerImage'", ImageView.class);
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.setup_flow_ota_header_title, "field 'headerTitle'", TextView.class);
        target.otaBodyText = Utils.findRequiredViewAsType(source, R.id.setup_flow_ota_body, "field 'otaBodyText'", TextView.class);
        // Two progress widgets come from different ids: otaProgressBar as a
        // ContentLoadingProgressBar here and otaProgress as a plain ProgressBar below.
        target.otaProgressBar = Utils.findRequiredViewAsType(source, R.id.setup_flow_ota_progress, "field 'otaProgressBar'", ContentLoadingProgressBar.class);
        target.otaProgressPercentage = Utils.findRequiredViewAsType(source, R.id.setup_flow_progress_percent, "field 'otaProgressPercentage'", TextView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.header_action_bar, "field 'appBarLayout'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
        target.tryAgain = Utils.findRequiredViewAsType(source, R.id.tryagain_button, "field 'tryAgain'", Button.class);
        target.continueSuccessButton = Utils.findRequiredViewAsType(source, R.id.continue_and_finish_success, "field 'continueSuccessButton'", Button.class);
        target.updateLater = Utils.findRequiredViewAsType(source, R.id.update_later, "field 'updateLater'", Button.class);
        target.otaProgress = Utils.findRequiredViewAsType(source, R.id.ota_progress, "field 'otaProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        com.bradalia.luna.ui.setup.lock.LockUpdateActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first means a second unbind throws instead of nulling the fields twice.
        this.target = null;

        // Nulling each field drops the activity's references into the view tree, so the views
        // cannot be reached through it after unbind.
        target.constraintLayout = null;
        target.headerImage = null;
        target.headerTitle = null;
        target.otaBodyText = null;
        target.otaProgressBar = null;
        target.otaProgressPercentage = null;
        target.appBarLayout = null;
        target.toolbar = null;
        target.tryAgain = null;
        target.continueSuccessButton = null;
        target.updateLater = null;
        target.otaProgress = null;
    }
}
