/*
 * Binds a LockViewHolder's lock-name TextView and checked-state ImageView from the row's view, and
 * clears both when unbind is called. Each lookup throws if its id is missing or has the wrong
 * widget type.
 */
package com.bradalia.luna.orchestra.util.lockchooser.model.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class LockViewHolder_ViewBinding implements Unbinder {
  public LockViewHolder target;

  @UiThread
  public LockViewHolder_ViewBinding(LockViewHolder target, View source) {
    this.target = target;

    target.mLockNameTv = Utils.findRequiredViewAsType(source, R.id.lock_name, "field 'mLockNameTv'", TextView.class);
    target.mLockCheckedIv = Utils.findRequiredViewAsType(source, R.id.lock_checked_state, "field 'mLockCheckedIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    LockViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLockNameTv = null;
    target.mLockCheckedIv = null;
  }
}
