/*
 * Binds AugustAccessPartnerActivity's header, hero and text views by id, and sends taps on the
 * signup view and the back control to onSignupClicked and onBackRippleClicked. Each lookup is
 * required, so a missing id or wrong view class throws IllegalStateException in the constructor,
 * which must run on the UI thread. The two clickable views are kept here so unbind can detach
 * their listeners after nulling the activity's fields, and unbind may be called only once.
 */
package com.bradalia.luna.ui.setup.augustAccess;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AugustAccessPartnerActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings were already released.
     */
    public AugustAccessPartnerActivity target;

    public View viewSignup;

    public View viewBack;

    @UiThread
    public AugustAccessPartnerActivity_ViewBinding(final AugustAccessPartnerActivity target, View source) {
        this.target = target;

        View view;
        target.actionbarTitleImage = Utils.findRequiredViewAsType(source, R.id.access_partner_actionbar_title, "field 'actionbarTitleImage'", ImageView.class);
        target.heroImage = Utils.findRequiredViewAsType(source, R.id.access_partner_hero_img, "field 'heroImage'", ImageView.class);
        target.heroText = Utils.findRequiredViewAsType(source, R.id.access_partner_hero_text, "field 'heroText'", TextView.class);
        target.header1 = Utils.findRequiredViewAsType(source, R.id.access_partner_header1, "field 'header1'", TextView.class);
        target.tagline = Utils.findRequiredViewAsType(source, R.id.access_partner_tagline, "field 'tagline'", TextView.class);
        target.header2 = Utils.findRequiredViewAsType(source, R.id.access_partner_header2, "field 'header2'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.access_partner_description, "field 'description'", TextView.class);
        // The signup view is both a field and a click target, so it is fetched once as a View and
        // cast to TextView.
        view = Utils.findRequiredView(source, R.id.access_partner_signup, "field 'signup' and method 'onSignupClicked'");
        target.signup = Utils.castView(view, R.id.access_partner_signup, "field 'signup'", TextView.class);
        viewSignup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSignupClicked();
            }
        });
        // Each lookup is independent, so binding location after signup does not change the result.
        target.location = Utils.findRequiredViewAsType(source, R.id.access_partner_location, "field 'location'", TextView.class);
        // The back control is bound for its click only and has no field on the activity.
        view = Utils.findRequiredView(source, R.id.access_partner_back_button_ripple, "method 'onBackRippleClicked'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackRippleClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AugustAccessPartnerActivity target = this.target;
        // A second unbind throws here, leaving the already-null fields as they are.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionbarTitleImage = null;
        target.heroImage = null;
        target.heroText = null;
        target.header1 = null;
        target.tagline = null;
        target.header2 = null;
        target.description = null;
        target.signup = null;
        target.location = null;

        // The anonymous listeners capture target, so they are removed to stop the views from
        // referring to the activity after unbind.
        viewSignup.setOnClickListener(null);
        viewSignup = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
