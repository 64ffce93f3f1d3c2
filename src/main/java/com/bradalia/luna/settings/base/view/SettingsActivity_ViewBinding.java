/*
 * Wires a SettingsActivity to its layout. The constructor fills the progress bar, failure view and
 * coordinator fields and sends taps on the retry view to loadSettings. unbind clears those fields
 * and detaches the click listener. Subclasses that override unbind must call this one (CallSuper).
 */
package com.bradalia.luna.settings.base.view;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  public SettingsActivity target;

  /**
   * The binding holds the retry view itself so that unbind can still detach its listener after the
   * activity's fields are cleared.
   */
  public View retryView;

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mFailedToLoadView = Utils.findRequiredView(source, R.id.failed_view, "field 'mFailedToLoadView'");
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.retry, "method 'loadSettings'");
    retryView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click's posted reset
    // runs, so a fast double tap calls loadSettings once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mFailedToLoadView = null;
    target.mCoordinatorLayout = null;

    retryView.setOnClickListener(null);
    retryView = null;
  }
}
