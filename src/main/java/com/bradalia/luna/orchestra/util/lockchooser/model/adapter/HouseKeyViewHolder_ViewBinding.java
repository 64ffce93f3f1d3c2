/*
 * Fills a HouseKeyViewHolder's house-name TextView from the row's view and later releases it
 * through Butter Knife's Unbinder. The constructor does the lookup and unbind drops the reference,
 * so unbind may run only once after construction.
 */
package com.bradalia.luna.orchestra.util.lockchooser.model.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public final class HouseKeyViewHolder_ViewBinding implements Unbinder {
  public HouseKeyViewHolder target;

  @UiThread
  public HouseKeyViewHolder_ViewBinding(HouseKeyViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException, naming 'mHouseNameTv', if the row has no house_name view or
    // that view is not a TextView.
    target.mHouseNameTv = Utils.findRequiredViewAsType(source, R.id.house_name, "field 'mHouseNameTv'", TextView.class);
  }

  @Override
  public void unbind() {
    HouseKeyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHouseNameTv = null;
  }
}
