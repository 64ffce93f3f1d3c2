/*
 * Connects OnboardNewDeviceFragment's annotated fields and its try-again click handler to the
 * views of a given layout, and undoes this in unbind. The constructor looks up each view by ID and
 * fails if one is missing or has the wrong type. It keeps the try-again view so that unbind can
 * remove its click listener.
 */
package com.bradalia.luna.ui.firstRun.onboarding.newDevicePicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class OnboardNewDeviceFragment_ViewBinding implements Unbinder {
  public OnboardNewDeviceFragment target;

  public View tryAgainView;

  @UiThread
  public OnboardNewDeviceFragment_ViewBinding(final OnboardNewDeviceFragment target, View source) {
    this.target = target;

    View view;
    target.errorIcon = Utils.findRequiredViewAsType(source, R.id.device_picker_error_icon, "field 'errorIcon'", ImageView.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.device_picker_error_text, "field 'errorMessage'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.device_picker_recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The view is found as a plain View first because it serves both the tryAgainButton field and
    // the click listener. castView then checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.device_picker_try_again, "field 'tryAgainButton' and method 'onTryAgainCLick'");
    target.tryAgainButton = Utils.castView(view, R.id.device_picker_try_again, "field 'tryAgainButton'", TextView.class);
    tryAgainView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, which
    // forwards the click to the fragment's retry handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTryAgainCLick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.device_picker_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardNewDeviceFragment target = this.target;
    // Clearing target before the fields makes a second unbind call fail with IllegalStateException
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorIcon = null;
    target.errorMessage = null;
    target.recyclerView = null;
    target.tryAgainButton = null;
    target.progressBar = null;

    // Removes the listener so the view no longer refers to the fragment once the fields are
    // cleared.
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}
