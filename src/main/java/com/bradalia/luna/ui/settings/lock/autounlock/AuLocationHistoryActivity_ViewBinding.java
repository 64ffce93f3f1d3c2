/*
 * Binds the location-history screen's toolbar and recycler view into the activity. No clicks are
 * wired, so unbind only nulls those two fields and marks the binding cleared; a second unbind
 * throws IllegalStateException.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AuLocationHistoryActivity_ViewBinding implements Unbinder {
  public AuLocationHistoryActivity target;

  @UiThread
  public AuLocationHistoryActivity_ViewBinding(AuLocationHistoryActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing or the view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.historyRecyclerView, "field 'historyRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target here is what makes a repeated call fail.
    AuLocationHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.historyRecyclerView = null;
  }
}
