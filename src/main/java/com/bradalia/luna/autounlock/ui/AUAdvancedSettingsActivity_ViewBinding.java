/*
 * Binds the advanced auto-unlock settings screen's views to its activity and routes their clicks.
 * The constructor looks up each view by resource id in the source hierarchy and writes typed
 * references into the activity's fields. It also keeps its own untyped reference to every
 * clickable view so that unbind can later detach the listeners. Four views (house icon, title,
 * explanation and arrow) all call changeDeviceState, while the location row, Wi-Fi container and
 * history container each call their own handler. unbind may run only once after construction, and
 * it clears both the activity's fields and the listeners.
 */
package com.bradalia.luna.autounlock.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.google.android.gms.maps.MapView;

public class AUAdvancedSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity so unbind can reach its fields; null after unbind, which is how a repeated
   * unbind is detected.
   */
  public AUAdvancedSettingsActivity target;

  /**
   * These untyped references exist only so unbind can remove each listener; modeArrow and the
   * three container views are never written into the activity.
   */
  public View modeHouse;

  public View modeTitle;

  public View modeExplained;

  public View modeArrow;

  public View changeLocationLayout;

  public View wifiContainer;

  public View historyContainter;

  @UiThread
  public AUAdvancedSettingsActivity_ViewBinding(AUAdvancedSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or the view has another class, so a layout change fails here at bind time.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the typed field and the listener, and the description names both uses
    // so a missing id reports each of them.
    view = Utils.findRequiredView(source, R.id.modeHouse, "field 'modeHouse' and method 'changeDeviceState'");
    target.modeHouse = Utils.castView(view, R.id.modeHouse, "field 'modeHouse'", ImageView.class);
    modeHouse = view;
    // The anonymous listener captures target, so the view refers to the activity until unbind
    // removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceState();
      }
    });
    view = Utils.findRequiredView(source, R.id.modeTitle, "field 'modeTitle' and method 'changeDeviceState'");
    target.modeTitle = Utils.castView(view, R.id.modeTitle, "field 'modeTitle'", TextView.class);
    modeTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceState();
      }
    });
    view = Utils.findRequiredView(source, R.id.modeExplained, "field 'modeExplained' and method 'changeDeviceState'");
    target.modeExplained = Utils.castView(view, R.id.modeExplained, "field 'modeExplained'", TextView.class);
    modeExplained = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceState();
      }
    });
    // The arrow only gets a click handler; no field of the activity is set for it.
    view = Utils.findRequiredView(source, R.id.modeArrow, "method 'changeDeviceState'");
    modeArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceState();
      }
    });
    view = Utils.findRequiredView(source, R.id.changeLocationLayout, "method 'onChangeHomeLocation'");
    changeLocationLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeHomeLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_container, "method 'wifiSettings'");
    wifiContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wifiSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.historyContainter, "method 'historyContainer'");
    historyContainter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.historyContainer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and nulling the field first makes unbind one-shot: a second call
    // sees null and throws instead of touching cleared views.
    AUAdvancedSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.toolbar = null;
    target.modeHouse = null;
    target.modeTitle = null;
    target.modeExplained = null;

    // Removing each listener breaks the path from the view back to the activity through the
    // captured target; only after that is the reference dropped.
    modeHouse.setOnClickListener(null);
    modeHouse = null;
    modeTitle.setOnClickListener(null);
    modeTitle = null;
    modeExplained.setOnClickListener(null);
    modeExplained = null;
    modeArrow.setOnClickListener(null);
    modeArrow = null;
    changeLocationLayout.setOnClickListener(null);
    changeLocationLayout = null;
    wifiContainer.setOnClickListener(null);
    wifiContainer = null;
    historyContainter.setOnClickListener(null);
    historyContainter = null;
  }
}
