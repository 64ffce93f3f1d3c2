/*
 * Connects UnityDeviceInstallationActivity's annotated view fields and its back-button handler to
 * real views, and undoes that in unbind. The constructor looks up each required view by id under
 * the given root and assigns it to the target. It then installs a debounced click listener on the
 * header back button that calls onBackPressed. unbind clears the view fields and that listener, so
 * the views stop pointing back to the activity.
 */
package com.bradalia.luna.ui.setup.lock;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class UnityDeviceInstallationActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    public UnityDeviceInstallationActivity target;

    /**
     * Kept only so that unbind can remove its click listener.
     */
    public View backButton;

    @UiThread
    public UnityDeviceInstallationActivity_ViewBinding(UnityDeviceInstallationActivity target) {
        // Given only an activity, the window's decor view is the root searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UnityDeviceInstallationActivity_ViewBinding(final UnityDeviceInstallationActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view has another type; the quoted text
        // names the field in that error.
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        target.heroSwitcher = Utils.findRequiredViewAsType(source, R.id.unity_install_hero, "field 'heroSwitcher'", ViewSwitcher.class);
        target.contentSwitcher = Utils.findRequiredViewAsType(source, R.id.unity_install_content, "field 'contentSwitcher'", TextSwitcher.class);
        target.positiveButton = Utils.findRequiredViewAsType(source, R.id.unity_install_button_positive, "field 'positiveButton'", TextView.class);
        target.neutralButton = Utils.findRequiredViewAsType(source, R.id.unity_install_button_neutral, "field 'neutralButton'", TextView.class);
        view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
        backButton = view;
        // The debouncing listener ignores further clicks until the first one has been handled, so
        // a quick double tap runs onBackPressed once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UnityDeviceInstallationActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionbarTitle = null;
        target.heroSwitcher = null;
        target.contentSwitcher = null;
        target.positiveButton = null;
        target.neutralButton = null;

        backButton.setOnClickListener(null);
        backButton = null;
    }
}
