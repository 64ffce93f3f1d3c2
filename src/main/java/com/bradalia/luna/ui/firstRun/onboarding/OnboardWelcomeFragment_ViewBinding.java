/*
 * Wires the welcome fragment's three buttons to its click handlers and later removes that wiring.
 * The constructor finds each required view, keeps a reference to it and installs a debouncing
 * listener. The invite and device-setup buttons both call onOnboardButtonClick with the clicked
 * view so the handler can tell them apart, and sign-in calls onSignInClick. unbind is meant to be
 * called once.
 */
package com.bradalia.luna.ui.firstRun.onboarding;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class OnboardWelcomeFragment_ViewBinding implements Unbinder {
  private OnboardWelcomeFragment target;

  private View welcomeInvitedView;

  private View welcomeDeviceSetupView;

  private View welcomeSignInView;

  @UiThread
  public OnboardWelcomeFragment_ViewBinding(final OnboardWelcomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and its message names the
    // bound method.
    view = Utils.findRequiredView(source, R.id.welcome_invited, "method 'onOnboardButtonClick'");
    welcomeInvitedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOnboardButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_device_setup, "method 'onOnboardButtonClick'");
    welcomeDeviceSetupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOnboardButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_sign_in, "method 'onSignInClick'");
    welcomeSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignInClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds the target already null and throws, which enforces single use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    welcomeInvitedView.setOnClickListener(null);
    welcomeInvitedView = null;
    welcomeDeviceSetupView.setOnClickListener(null);
    welcomeDeviceSetupView = null;
    welcomeSignInView.setOnClickListener(null);
    welcomeSignInView = null;
  }
}
