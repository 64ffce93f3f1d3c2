/*
 * Connects AUAdvancedSettingsActivity to its layout. It looks up required views, stores five of
 * them in the activity's fields, and sends clicks on seven views to the activity's handlers. It
 * must be built after the layout is set, because a lookup throws when a view is missing. unbind
 * then undoes all of this and may be called only once.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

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
  public AUAdvancedSettingsActivity target;

  public View modeHouseView;

  public View modeTitleView;

  public View modeExplainedView;

  public View modeArrowView;

  public View changeLocationLayoutView;

  public View wifiContainerView;

  public View historyContainerView;

  @UiThread
  public AUAdvancedSettingsActivity_ViewBinding(AUAdvancedSettingsActivity target) {
    // Uses the window's decor view as the root, so IDs are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AUAdvancedSettingsActivity_ViewBinding(final AUAdvancedSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Looked up as a plain view first because it serves both as an ImageView field and as a click
    // target; the message names both uses if the view is missing.
    view = Utils.findRequiredView(source, R.id.modeHouse, "field 'modeHouse' and method 'changeDeviceState'");
    target.modeHouse = Utils.castView(view, R.id.modeHouse, "field 'modeHouse'", ImageView.class);
    modeHouseView = view;
    // Debouncing listeners drop rapid repeat clicks, so a double tap does not flip the mode twice
    // and end back where it started.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceState();
      }
    });
    view = Utils.findRequiredView(source, R.id.modeTitle, "field 'modeTitle' and method 'changeDeviceState'");
    target.modeTitle = Utils.castView(view, R.id.modeTitle, "field 'modeTitle'", TextView.class);
    modeTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceState();
      }
    });
    view = Utils.findRequiredView(source, R.id.modeExplained, "field 'modeExplained' and method 'changeDeviceState'");
    target.modeExplained = Utils.castView(view, R.id.modeExplained, "field 'modeExplained'", TextView.class);
    modeExplainedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceState();
      }
    });
    // The arrow only takes clicks and has no activity field, so only its view is kept, for
    // clearing the listener in unbind.
    view = Utils.findRequiredView(source, R.id.modeArrow, "method 'changeDeviceState'");
    modeArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceState();
      }
    });
    view = Utils.findRequiredView(source, R.id.changeLocationLayout, "method 'onChangeHomeLocation'");
    changeLocationLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeHomeLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_container, "method 'wifiSettings'");
    wifiContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wifiSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.historyContainter, "method 'historyContainer'");
    historyContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.historyContainer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AUAdvancedSettingsActivity target = this.target;
    // A second unbind throws here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields and then each listener drops the references between the views
    // and the activity, since each anonymous listener holds the target.
    target.mapView = null;
    target.toolbar = null;
    target.modeHouse = null;
    target.modeTitle = null;
    target.modeExplained = null;

    modeHouseView.setOnClickListener(null);
    modeHouseView = null;
    modeTitleView.setOnClickListener(null);
    modeTitleView = null;
    modeExplainedView.setOnClickListener(null);
    modeExplainedView = null;
    modeArrowView.setOnClickListener(null);
    modeArrowView = null;
    changeLocationLayoutView.setOnClickListener(null);
    changeLocationLayoutView = null;
    wifiContainerView.setOnClickListener(null);
    wifiContainerView = null;
    historyContainerView.setOnClickListener(null);
    historyContainerView = null;
  }
}
