/*
 * Binds the edit-location screen: the map and toolbar go into the activity's fields, and the save
 * button is wired to onSaveLocation. The button reference is kept here so unbind can remove that
 * listener, and a second unbind throws IllegalStateException.
 */
package com.bradalia.luna.autounlock.ui;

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

  /**
   * Kept only for unbind; the activity gets no field for this button.
   */
  public View saveLocationButton;

  @UiThread
  public AUEditLocationActivity_ViewBinding(AUEditLocationActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the layout lacks mapView or it is not a MapView.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.saveLocationButton, "method 'onSaveLocation'");
    saveLocationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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

    // Detaching the listener drops the anonymous listener's captured reference to the activity.
    saveLocationButton.setOnClickListener(null);
    saveLocationButton = null;
  }
}
