/*
 * Binds a DoorViewHolder's row view: the constructor fills in the name text and the nested device
 * RecyclerView using optional lookups, so a layout that lacks either id leaves that field null
 * instead of throwing.
 */
package com.bradalia.luna.ui.main.house.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class DoorViewHolder_ViewBinding implements Unbinder {
  public DoorViewHolder target;

  @UiThread
  public DoorViewHolder_ViewBinding(DoorViewHolder target, View source) {
    this.target = target;

    target.deviceGroupName = Utils.findOptionalViewAsType(source, R.id.cell_settings_name, "field 'deviceGroupName'", TextView.class);
    target.deviceRecycler = Utils.findOptionalViewAsType(source, R.id.cell_settings_device_recycler, "field 'deviceRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DoorViewHolder target = this.target;
    // unbind only nulls the two fields, since there are no listeners to remove; a second call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceGroupName = null;
    target.deviceRecycler = null;
  }
}
