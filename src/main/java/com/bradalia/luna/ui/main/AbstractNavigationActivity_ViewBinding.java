/*
 * Looks up the drawer layout and the navigation view of an AbstractNavigationActivity and stores
 * them on its fields; unbind nulls both and rejects a second call.
 */
package com.bradalia.luna.ui.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.material.navigation.NavigationView;

public class AbstractNavigationActivity_ViewBinding implements Unbinder {
  public AbstractNavigationActivity target;

  @UiThread
  public AbstractNavigationActivity_ViewBinding(AbstractNavigationActivity target) {
    // With no explicit root, the search starts at the window's decor view, which holds the
    // activity's whole content, so setContentView must already have run or the required lookups
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AbstractNavigationActivity_ViewBinding(AbstractNavigationActivity target, View source) {
    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractNavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.navigationView = null;
  }
}
