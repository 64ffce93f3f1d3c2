/*
 * Binds the action bar of a WorksWithIntegrationActivity. The delete button and wordmark banner
 * become fields of the activity, and taps on the delete button and the back ripple call
 * onDeletePressed and onActionBarBack. Both clickable views are also kept here, so unbind can
 * remove their listeners after clearing the activity's fields. unbind throws if called a second
 * time.
 */
package com.bradalia.luna.ui.setup.augustWorksWith;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class WorksWithIntegrationActivity_ViewBinding implements Unbinder {

    public WorksWithIntegrationActivity target;
    /**
     * Kept so unbind can detach the click listener even though target.deleteButton is nulled
     * first.
     */
    public View deleteButtonView;
    public View backButtonRipple;

    @UiThread
    public WorksWithIntegrationActivity_ViewBinding(WorksWithIntegrationActivity target, View source) {
        this.target = target;

        View deleteView = Utils.findRequiredView(source, R.id.workswith_integration_actionbar_right_button, "field 'deleteButton' and method 'onDeletePressed'");
        // castView reuses the view already found and only checks that it is a FrameLayout, so one
        // view serves as both field and click source.
        target.deleteButton = Utils.castView(deleteView, R.id.workswith_integration_actionbar_right_button, "field 'deleteButton'", (FrameLayout.class));
        deleteButtonView = deleteView;
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                 target.onDeletePressed();
             }
         });

        target.wordmarkBanner = Utils.findRequiredViewAsType(source, R.id.workswith_integration_actionbar_banner, "field 'wordmarkBanner'", (ImageView.class));

        // The back ripple gets a listener but no field on the activity.
        backButtonRipple = Utils.findRequiredView(source, R.id.workswith_integration_back_button_ripple, "method 'onActionBarBack'");
        backButtonRipple.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                 target.onActionBarBack();
             }
         });
    }

    @Override
    @CallSuper
    public void unbind() {
        WorksWithIntegrationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.deleteButton = null;
        target.wordmarkBanner = null;

        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;

        backButtonRipple.setOnClickListener(null);
        backButtonRipple = null;
    }
}
