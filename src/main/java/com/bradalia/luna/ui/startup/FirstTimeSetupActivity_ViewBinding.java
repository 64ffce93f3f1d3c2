/*
 * Binds the data_init_spinner progress bar of a FirstTimeSetupActivity's layout to its spinner
 * field, throwing at bind time if the view is missing or not a MaterialProgressBar. unbind clears
 * that field and throws if called a second time.
 */
package com.bradalia.luna.ui.startup;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FirstTimeSetupActivity_ViewBinding implements Unbinder {
  public FirstTimeSetupActivity target;

  @UiThread
  public FirstTimeSetupActivity_ViewBinding(FirstTimeSetupActivity target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.data_init_spinner, "field 'spinner'", MaterialProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FirstTimeSetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
  }
}
