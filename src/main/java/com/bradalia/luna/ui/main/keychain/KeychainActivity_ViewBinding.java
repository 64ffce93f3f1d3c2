/*
 * Binds KeychainActivity's house list, refresh layout, empty-state layout and coordinator. It
 * routes clicks on the developer button and the two empty-state actions to the activity. The base
 * navigation binding runs first on the same root. unbind clears this class's fields and listeners
 * and then hands off to super.unbind. Each clickable view is kept in its own field so its listener
 * can be removed later.
 */
package com.bradalia.luna.ui.main.keychain;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class KeychainActivity_ViewBinding extends AbstractNavigationActivity_ViewBinding {
  public KeychainActivity target;

  public View developerButtonView;

  public View emptyNewDeviceView;

  public View emptyAirbnbView;

  @UiThread
  public KeychainActivity_ViewBinding(KeychainActivity target) {
    // Uses the window's decor view as the root, so every id below is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KeychainActivity_ViewBinding(final KeychainActivity target, View source) {
    // Must stay the first statement, because the base class binds its own views from the same
    // source.
    super(target, source);

    this.target = target;

    View view;
    target.houseList = Utils.findRequiredViewAsType(source, R.id.keychain_recycleview, "field 'houseList'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.keychain_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyKeychainLayout = Utils.findRequiredViewAsType(source, R.id.keychain_empty_layout, "field 'emptyKeychainLayout'", ViewGroup.class);
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.keychain_coordinator_layout, "field 'coordinator'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.keychain_developer_button, "method 'onDeveloperClicked'");
    developerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to FloatingActionButton and throws, naming
        // onDeveloperClicked, if it is some other type.
        target.onDeveloperClicked(Utils.castParam(p0, "doClick", 0, "onDeveloperClicked", 0, FloatingActionButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.keychain_empty_new_device, "method 'onAddDeviceClick'");
    emptyNewDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddDeviceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.keychain_empty_airbnb, "method 'onAirbnbClick'");
    emptyAirbnbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAirbnbClick();
      }
    });
  }

  @Override
  public void unbind() {
    KeychainActivity target = this.target;
    // Checked before super.unbind, so a repeat call fails here without reaching the base class.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.houseList = null;
    target.swipeRefreshLayout = null;
    target.emptyKeychainLayout = null;
    target.coordinator = null;

    developerButtonView.setOnClickListener(null);
    developerButtonView = null;
    emptyNewDeviceView.setOnClickListener(null);
    emptyNewDeviceView = null;
    emptyAirbnbView.setOnClickListener(null);
    emptyAirbnbView = null;

    // Runs last, so the base bindings are cleared only after this class's own state is reset.
    super.unbind();
  }
}
