/*
 * Binds the three layout views of the lock information dialog into the fragment's fields and
 * releases them in unbind. No listeners are attached, so unbind only has fields to null. All three
 * ids must exist under the source view, or the constructor throws.
 */
package com.bradalia.luna.ui.settings.lock;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class LockInformationDialogFragment_ViewBinding implements Unbinder {
  public LockInformationDialogFragment target;

  @UiThread
  public LockInformationDialogFragment_ViewBinding(LockInformationDialogFragment target,
      View source) {
    // Kept only so unbind can find the fragment; once it is nulled, a repeated unbind throws
    // IllegalStateException.
    this.target = target;

    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinator'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.lock_device_info_toolbar, "field 'toolbar'", Toolbar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.lock_device_info_container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockInformationDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinator = null;
    target.toolbar = null;
    target.container = null;
  }
}
