/*
 * Connects UnityModuleRegistrationActivity's annotated views, its bullet radius dimension and its
 * back handler, and undoes the view part in unbind. The constructor finds each required view by id
 * under the given root, hooks a debounced listener on the header action bar button to
 * onBackPressed, and reads the dimension. unbind nulls the view fields and removes that listener.
 * It leaves bulletRadius as it is, since that field is a plain number.
 */
package com.bradalia.luna.ui.setup.lock.unity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class UnityModuleRegistrationActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    public UnityModuleRegistrationActivity target;

    public View backButton;

    @UiThread
    public UnityModuleRegistrationActivity_ViewBinding(UnityModuleRegistrationActivity target) {
        // Given only an activity, the window's decor view is the root searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UnityModuleRegistrationActivity_ViewBinding(final UnityModuleRegistrationActivity target, View source) {
        this.target = target;

        View view;
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        target.heroImage = Utils.findRequiredViewAsType(source, R.id.unity_module_registration_setup_hero, "field 'heroImage'", ImageView.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.unity_module_registration_root, "field 'root'", ConstraintLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.unity_module_registration_title, "field 'title'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.unity_module_registration_content, "field 'content'", TextView.class);
        target.positive = Utils.findRequiredViewAsType(source, R.id.unity_module_registration_button_positive, "field 'positive'", TextView.class);
        target.negative = Utils.findRequiredViewAsType(source, R.id.unity_module_registration_button_negative, "field 'negative'", TextView.class);
        // The header action bar button is what calls onBackPressed, which shows the quit dialog
        // rather than leaving at once.
        view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'onBackPressed'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });
        // getDimensionPixelSize rounds the dimension to whole pixels (for example 4.5 px becomes
        // 5), and runRegistrationFlow uses the value as is as the bullet radius.
        target.bulletRadius = source.getContext().getResources().getDimensionPixelSize(R.dimen.default_bullet_radius);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnityModuleRegistrationActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionbarTitle = null;
        target.heroImage = null;
        target.root = null;
        target.title = null;
        target.content = null;
        target.positive = null;
        target.negative = null;

        // Removing the listener stops the button from calling back into an activity whose bindings
        // are gone.
        backButton.setOnClickListener(null);
        backButton = null;
    }
}
