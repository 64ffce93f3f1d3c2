/*
 * Connects AUEditLocationActivity to its layout by setting its mapView and toolbar fields and
 * routing taps on saveLocationButton to onSaveLocation through a debouncing listener. The
 * one-argument constructor searches the window's decor view, and unbind clears the fields and the
 * listener and throws if called again.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.gms.maps.MapView;

public class AUEditLocationActivity_ViewBinding implements Unbinder {
  public AUEditLocationActivity target;

  public View saveLocationButtonView;

  @UiThread
  public AUEditLocationActivity_ViewBinding(AUEditLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AUEditLocationActivity_ViewBinding(final AUEditLocationActivity target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.saveLocationButton, "method 'onSaveLocation'");
    saveLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AUEditLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.toolbar = null;

    // The button has no activity field, so its stored view is needed only to remove the listener
    // that refers to the activity.
    saveLocationButtonView.setOnClickListener(null);
    saveLocationButtonView = null;
  }
}
