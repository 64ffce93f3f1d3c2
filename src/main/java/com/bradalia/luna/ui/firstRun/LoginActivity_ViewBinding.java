/*
 * Binds a LoginActivity to its layout and routes user input back to it. Eleven widget fields are
 * filled from the source view. Edits to the phone and email fields reach onPhoneChanged and
 * onEmailChanged through text watchers. Taps on the submit, forgot-password and lost-phone
 * containers call signIn, startForgotPasswordActivity and startLostPhoneFlow. unbind undoes each
 * step: it removes the exact watcher instances it added and clears the click listeners. A second
 * call throws, and overriding subclasses must call it.
 */
package com.bradalia.luna.ui.firstRun;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class LoginActivity_ViewBinding implements Unbinder {
  public LoginActivity target;

  /**
   * Each watched view is kept with its watcher because removeTextChangedListener needs the same
   * instance that was added. Without these fields the watchers would stay attached after unbind.
   */
  public View phoneNumberView;
  public TextWatcher phoneNumberTextWatcher;
  public View emailView;
  public TextWatcher emailTextWatcher;
  public View submitButtonView;
  public View forgotPasswordView;
  public View lostPhoneView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.countryCodeButton = Utils.findRequiredViewAsType(source, R.id.login_phone_container_country_code_container, "field 'countryCodeButton'", LinearLayout.class);
    target.countryCodeValueField = Utils.findRequiredViewAsType(source, R.id.login_phone_container_country_code_text, "field 'countryCodeValueField'", TextView.class);
    target.phoneContainer = Utils.findRequiredViewAsType(source, R.id.login_phone_container, "field 'phoneContainer'", LinearLayout.class);
    // One lookup serves both the field and the watcher, which is why the description names both. A
    // missing id produces an error that shows that pairing.
    view = Utils.findRequiredView(source, R.id.login_phone_container_phone_entry, "field 'phoneNumberField' and method 'onPhoneChanged'");
    // castView checks that the found view is an EditText and throws with the field name if it is
    // not, instead of failing later with a ClassCastException.
    target.phoneNumberField = Utils.castView(view, R.id.login_phone_container_phone_entry, "field 'phoneNumberField'", EditText.class);
    phoneNumberView = view;
    // Only afterTextChanged forwards, so the activity sees each edit once, with the complete
    // Editable. Typing three digits one at a time calls onPhoneChanged three times.
    phoneNumberTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onPhoneChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(phoneNumberTextWatcher);
    target.switchMode = Utils.findRequiredViewAsType(source, R.id.login_switch_credential, "field 'switchMode'", TextView.class);
    target.emailContainer = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'emailContainer'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.login_email_inner, "field 'emailField' and method 'onEmailChanged'");
    target.emailField = Utils.castView(view, R.id.login_email_inner, "field 'emailField'", TextInputEditText.class);
    emailView = view;
    // Unlike the phone watcher, this one passes no text, so onEmailChanged is called with no
    // argument after each edit.
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onEmailChanged();
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    target.passwordContainer = Utils.findRequiredViewAsType(source, R.id.login_password_container, "field 'passwordContainer'", TextInputLayout.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.login_password_field, "field 'passwordField'", TextInputEditText.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.login_spinner, "field 'spinner'", ProgressBar.class);
    // The three containers each get their own debouncing listener. Because debouncing is shared,
    // tapping sign-in and forgot-password in one frame runs only signIn.
    view = Utils.findRequiredView(source, R.id.login_submit_button_container, "method 'signIn'");
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forgot_pass_container, "method 'startForgotPasswordActivity'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startForgotPasswordActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_lost_phone_container, "method 'startLostPhoneFlow'");
    lostPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startLostPhoneFlow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Widget fields are cleared before the watchers and listeners are removed. This order works
    // because removal uses the binding's own view fields, not the activity's.
    target.coordinatorLayout = null;
    target.countryCodeButton = null;
    target.countryCodeValueField = null;
    target.phoneContainer = null;
    target.phoneNumberField = null;
    target.switchMode = null;
    target.emailContainer = null;
    target.emailField = null;
    target.passwordContainer = null;
    target.passwordField = null;
    target.spinner = null;

    ((TextView) phoneNumberView).removeTextChangedListener(phoneNumberTextWatcher);
    // Nulled only after the removal call above, which needs this same watcher instance to detach
    // it.
    phoneNumberTextWatcher = null;
    phoneNumberView = null;
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;
    // Clearing the click listeners lets each view drop its anonymous listener, which holds a
    // reference to the activity.
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    lostPhoneView.setOnClickListener(null);
    lostPhoneView = null;
  }
}
