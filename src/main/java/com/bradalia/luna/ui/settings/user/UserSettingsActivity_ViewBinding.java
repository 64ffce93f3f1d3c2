/*
 * Binds UserSettingsActivity's fields to views in a source view and attaches debounced click
 * listeners that pass taps to the activity's edit, change-password, manage-account, dismiss and
 * sign-out methods. The name, email and phone views are both stored in typed fields and clickable,
 * so each is looked up once as a View and then cast. Every clickable view is also kept on this
 * object so that unbind can detach its listener after nulling the activity's fields. The
 * constructor must be called on the UI thread, and unbind may run only once.
 */
package com.bradalia.luna.ui.settings.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class UserSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null here means the bindings are already gone.
     */
    public UserSettingsActivity target;

    /**
     * One field per clickable view; unbind uses these to remove listeners, apart from the activity
     * fields it nulls.
     */
    public View viewName;

    public View viewEmail;

    public View viewPhone;

    public View viewChangePassword;

    public View viewManageAccount;

    public View viewFabScrim;

    public View viewFabExpanded;

    public View viewSignOut;

    @UiThread
    public UserSettingsActivity_ViewBinding(final UserSettingsActivity target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong class throws IllegalStateException here, with the
        // quoted field name in the message.
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.userPicture = Utils.findRequiredViewAsType(source, R.id.user_settings_user_picture, "field 'userPicture'", ImageView.class);
        target.editProfileButton = Utils.findRequiredViewAsType(source, R.id.user_settings_fab, "field 'editProfileButton'", FloatingActionButton.class);
        // Fetched as a View so the one lookup serves both the nameValue field and the editName
        // listener; castView then checks it is a TextView.
        view = Utils.findRequiredView(source, R.id.user_settings_name, "field 'nameValue' and method 'editName'");
        target.nameValue = Utils.castView(view, R.id.user_settings_name, "field 'nameValue'", TextView.class);
        viewName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editName();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_settings_email, "field 'emailValue' and method 'editEmail'");
        target.emailValue = Utils.castView(view, R.id.user_settings_email, "field 'emailValue'", TextView.class);
        viewEmail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editEmail();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_settings_phone_container_phone, "field 'userPhoneField' and method 'editPhone'");
        target.userPhoneField = Utils.castView(view, R.id.user_settings_phone_container_phone, "field 'userPhoneField'", TextView.class);
        viewPhone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editPhone();
            }
        });
        // The first FAB menu action has no activity field; only its click is bound.
        view = Utils.findRequiredView(source, R.id.fab_menu_action_1, "method 'changePassword'");
        viewChangePassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.fab_menu_action_2, "method 'manageAccountClick'");
        viewManageAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.manageAccountClick();
            }
        });
        // The scrim and the expanded FAB both call dismissClick, so either tap reaches the same
        // handler.
        view = Utils.findRequiredView(source, R.id.fab_scrim, "method 'dismissClick'");
        viewFabScrim = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismissClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.fab_menu_fab_expanded, "method 'dismissClick'");
        viewFabExpanded = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismissClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_settings_signout, "method 'signOut'");
        viewSignOut = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.signOut();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserSettingsActivity target = this.target;
        // Calling unbind twice throws here, before anything is changed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coordinatorLayout = null;
        target.userPicture = null;
        target.editProfileButton = null;
        target.nameValue = null;
        target.emailValue = null;
        target.userPhoneField = null;

        // Each listener captures target, so detaching them keeps the views from holding the
        // activity after unbind.
        viewName.setOnClickListener(null);
        viewName = null;
        viewEmail.setOnClickListener(null);
        viewEmail = null;
        viewPhone.setOnClickListener(null);
        viewPhone = null;
        viewChangePassword.setOnClickListener(null);
        viewChangePassword = null;
        viewManageAccount.setOnClickListener(null);
        viewManageAccount = null;
        viewFabScrim.setOnClickListener(null);
        viewFabScrim = null;
        viewFabExpanded.setOnClickListener(null);
        viewFabExpanded = null;
        viewSignOut.setOnClickListener(null);
        viewSignOut = null;
    }
}
