/*
 * Connects ChangePasswordActivity's view fields to views found by id inside a source view, and
 * sends clicks on the save and close controls to the activity's changePassword and userPressedX
 * methods. The constructor must run on the UI thread once the layout exists, because every lookup
 * is required and fails at once if an id is absent or its view has the wrong type. unbind undoes
 * the work a single time: it nulls the same fields and detaches both listeners so the views no
 * longer refer to the activity.
 */
package com.bradalia.luna.ui.settings.user;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, and that null is also the sign that the
     * bindings were already cleared.
     */
    public ChangePasswordActivity target;

    /**
     * Kept so unbind can detach the save listener; the activity's own saveChangesButton field is
     * nulled separately.
     */
    public View viewSaveChanges;

    public View viewClose;

    @UiThread
    public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws IllegalStateException naming the quoted field when the id is
        // missing from source or the view is not of the given class, so a layout change shows up
        // at bind time rather than as a later null.
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.passwordField = Utils.findRequiredViewAsType(source, R.id.change_pass_new_pass_field, "field 'passwordField'", EditText.class);
        target.confirmPasswordField = Utils.findRequiredViewAsType(source, R.id.change_pass_confirm_new_pass_field, "field 'confirmPasswordField'", EditText.class);
        target.passwordsMatchView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_matched_container, "field 'passwordsMatchView'", RelativeLayout.class);
        target.passwordMatchesColor = Utils.findRequiredView(source, R.id.change_pass_password_matches_color, "field 'passwordMatchesColor'");
        target.passwordStrengthContainer = Utils.findRequiredViewAsType(source, R.id.change_pass_password_strength_container, "field 'passwordStrengthContainer'", RelativeLayout.class);
        target.passwordStrengthColor = Utils.findRequiredView(source, R.id.change_pass_password_strength_color, "field 'passwordStrengthColor'");
        target.passwordStrengthField = Utils.findRequiredViewAsType(source, R.id.change_pass_password_strength_text, "field 'passwordStrengthField'", TextView.class);
        // The save control is fetched as a plain View first because the same view fills the typed
        // field and takes the click listener; castView then checks that it is a FrameLayout.
        view = Utils.findRequiredView(source, R.id.change_pass_action_bar_right_button, "field 'saveChangesButton' and method 'changePassword'");
        target.saveChangesButton = Utils.castView(view, R.id.change_pass_action_bar_right_button, "field 'saveChangesButton'", FrameLayout.class);
        viewSaveChanges = view;
        // DebouncingOnClickListener ignores taps that arrive before it re-enables itself, so a
        // fast double tap calls changePassword once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePassword();
            }
        });
        target.lengthTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_length_text, "field 'lengthTextView'", TextView.class);
        target.lowercaseTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_lowercase_text, "field 'lowercaseTextView'", TextView.class);
        target.uppercaseTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_uppercase_text, "field 'uppercaseTextView'", TextView.class);
        target.numberTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_number_text, "field 'numberTextView'", TextView.class);
        target.specialCharacterTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_special_character_text, "field 'specialCharacterTextView'", TextView.class);
        target.passwordsMatchTextView = Utils.findRequiredViewAsType(source, R.id.change_pass_password_matches_text, "field 'passwordsMatchTextView'", TextView.class);
        target.passwordRules = Utils.findRequiredViewAsType(source, R.id.password_rules, "field 'passwordRules'", TextView.class);
        target.saveChangesTextButton = Utils.findRequiredViewAsType(source, R.id.save_password, "field 'saveChangesTextButton'", TextView.class);
        // The close control is bound only for its click, so no field on the activity receives it.
        view = Utils.findRequiredView(source, R.id.change_pass_action_bar_button, "method 'userPressedX'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.userPressedX();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangePasswordActivity target = this.target;
        // A second unbind throws here before any field changes.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes the check above fail on any later call.
        this.target = null;

        target.coordinatorLayout = null;
        target.passwordField = null;
        target.confirmPasswordField = null;
        target.passwordsMatchView = null;
        target.passwordMatchesColor = null;
        target.passwordStrengthContainer = null;
        target.passwordStrengthColor = null;
        target.passwordStrengthField = null;
        target.saveChangesButton = null;
        target.lengthTextView = null;
        target.lowercaseTextView = null;
        target.uppercaseTextView = null;
        target.numberTextView = null;
        target.specialCharacterTextView = null;
        target.passwordsMatchTextView = null;
        target.passwordRules = null;
        target.saveChangesTextButton = null;

        // The anonymous listeners capture target, so removing them stops these views from keeping
        // the activity reachable after unbind.
        viewSaveChanges.setOnClickListener(null);
        viewSaveChanges = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
