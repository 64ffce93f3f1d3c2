/*
 * Binds a SettingsTabFragment's recycler and a list of four settings header views, and routes
 * clicks on the house settings row to onHouseSettingsClick and on the owners row to
 * onHouseOwnersClick. unbind reverses this once and throws on a second call.
 */
package com.bradalia.luna.ui.main.house;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class SettingsTabFragment_ViewBinding implements Unbinder {
  public SettingsTabFragment target;

  public View houseSettingsView;

  public View houseOwnersView;

  @UiThread
  public SettingsTabFragment_ViewBinding(final SettingsTabFragment target, View source) {
    this.target = target;

    View view;
    target.houseRecycler = Utils.findRequiredViewAsType(source, R.id.settings_recycler, "field 'houseRecycler'", RecyclerView.class);
    // This view has no fragment field of its own and is bound only for its click;
    // houseSettingsView keeps it so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.settings_house_settings, "method 'onHouseSettingsClick'");
    houseSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHouseSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_house_edit_owners, "method 'onHouseOwnersClick'");
    houseOwnersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHouseOwnersClick();
      }
    });
    // Collects the divider, the title, the settings row and the owners row in that order; the last
    // two are the same views that just got click listeners. listFilteringNull skips nulls, but
    // each required lookup throws rather than return null, so the list always has four entries.
    target.houseSettingsList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.settings_house_settings_title_divider, "field 'houseSettingsList'"), 
        Utils.findRequiredView(source, R.id.settings_house_settings_title, "field 'houseSettingsList'"), 
        Utils.findRequiredView(source, R.id.settings_house_settings, "field 'houseSettingsList'"), 
        Utils.findRequiredView(source, R.id.settings_house_edit_owners, "field 'houseSettingsList'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.houseRecycler = null;
    target.houseSettingsList = null;

    // Detaching the listeners drops the anonymous classes that capture the fragment.
    houseSettingsView.setOnClickListener(null);
    houseSettingsView = null;
    houseOwnersView.setOnClickListener(null);
    houseOwnersView = null;
  }
}
