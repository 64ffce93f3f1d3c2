/*
 * Binds the location-permission prompt's header, images, text and buttons into a
 * LocationPermissionPromptDialogFragment, and routes clicks on the negative button to
 * onNegativeClick with the clicked view. The constructor fills the fragment's fields from the
 * source view. unbind clears those fields and removes the click listener, and throws if called
 * again. Only the negative button gets a listener here; positiveButton is stored without one.
 */
package com.bradalia.luna.ui.firstRun.permissions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.appbar.AppBarLayout;

public class LocationPermissionPromptDialogFragment_ViewBinding implements Unbinder {
    public LocationPermissionPromptDialogFragment target;

    public View negativeButtonView;

    /**
     * Every lookup is required: if source lacks an id, or the view is not the named class,
     * construction throws IllegalStateException.
     */
    @UiThread
    public LocationPermissionPromptDialogFragment_ViewBinding(final LocationPermissionPromptDialogFragment target, View source) {
        this.target = target;

        target.appbar = Utils.findRequiredViewAsType(source, R.id.doubleprompt_header, "field 'appbar'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
        target.hero = Utils.findRequiredViewAsType(source, R.id.doubleprompt_hero, "field 'hero'", ImageView.class);
        target.bodyText = Utils.findRequiredViewAsType(source, R.id.doubleprompt_text, "field 'bodyText'", TextView.class);
        target.positiveButton = Utils.findRequiredViewAsType(source, R.id.doubleprompt_positive, "field 'positiveButton'", TextView.class);
        // Kept as a field because unbind must still reach it after target.negativeButton has been
        // set to null.
        negativeButtonView =
                Utils.findRequiredView(source, R.id.doubleprompt_negative, "field 'negativeButton' and method 'onNegativeClick'");
        target.negativeButton = Utils.castView(negativeButtonView, R.id.doubleprompt_negative, "field 'negativeButton'", TextView.class);
        // Passes the tapped view through, and repeat taps made before the debounce resets are
        // dropped.
        negativeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNegativeClick(p0);
            }
        });
        target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.doubleprompt_backgroundImage, "field 'backgroundImage'", ImageView.class);
        target.deviceImage = Utils.findRequiredViewAsType(source, R.id.doubleprompt_deviceImageView, "field 'deviceImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationPermissionPromptDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling this first makes any later unbind hit the check above.
        this.target = null;

        target.appbar = null;
        target.toolbar = null;
        target.hero = null;
        target.bodyText = null;
        target.positiveButton = null;
        target.negativeButton = null;
        target.backgroundImage = null;
        target.deviceImage = null;

        // The anonymous listener holds the fragment, so removing it lets the fragment be collected
        // even if the view outlives it.
        negativeButtonView.setOnClickListener(null);
        negativeButtonView = null;
    }
}
