/*
 * Attaches an AirBnbListingFragment's recycler view, top message text and coordinator layout to
 * views under a given root. It attaches no click handlers. There is no single-argument
 * constructor, so the caller has to supply the fragment's inflated view. unbind nulls the three
 * fields and throws if it is called twice.
 */
package com.bradalia.luna.ui.setup.augustWorksWith.Airbnb;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AirBnbListingFragment_ViewBinding implements Unbinder {
  public AirBnbListingFragment target;

  @UiThread
  public AirBnbListingFragment_ViewBinding(AirBnbListingFragment target, View source) {
    this.target = target;

    // A required lookup, so a layout without this id or with a different view type throws here.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listings_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.messageField = Utils.findRequiredViewAsType(source, R.id.airbnb_message_top, "field 'messageField'", TextView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout_airbnb, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirBnbListingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the fragment from holding on to a view hierarchy that has been
    // torn down.
    target.recyclerView = null;
    target.messageField = null;
    target.coordinatorLayout = null;
  }
}
