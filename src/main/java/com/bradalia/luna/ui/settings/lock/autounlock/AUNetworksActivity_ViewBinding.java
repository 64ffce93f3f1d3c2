/*
 * Binds the home-network screen. Seven typed views go into the activity, including the network
 * picker and its drop arrow, the current-network title, the recycler view and the details text.
 * The add-network button is wired to onAddHomeNetwork. It is the only clickable view bound here,
 * so it is the only reference kept for unbind to detach.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AUNetworksActivity_ViewBinding implements Unbinder {
  public AUNetworksActivity target;

  /**
   * Kept only so unbind can remove the button's listener.
   */
  public View addNetworkButton;

  @UiThread
  public AUNetworksActivity_ViewBinding(AUNetworksActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.networkDropArrow = Utils.findRequiredViewAsType(source, R.id.networkDropArrow, "field 'networkDropArrow'", ImageView.class);
    target.networkPicker = Utils.findRequiredViewAsType(source, R.id.networkPicker, "field 'networkPicker'", TextView.class);
    // A single lookup fills the typed field and attaches the listener; a missing
    // add_network_button id throws IllegalStateException naming both uses.
    view = Utils.findRequiredView(source, R.id.add_network_button, "field 'addNetworkButton' and method 'onAddHomeNetwork'");
    target.addNetworkButton = Utils.castView(view, R.id.add_network_button, "field 'addNetworkButton'", Button.class);
    addNetworkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddHomeNetwork();
      }
    });
    target.currentNetworkTitle = Utils.findRequiredViewAsType(source, R.id.currentNetworkTitle, "field 'currentNetworkTitle'", TextView.class);
    target.networksRecyclerView = Utils.findRequiredViewAsType(source, R.id.networksRecyclerView, "field 'networksRecyclerView'", RecyclerView.class);
    // The id details_text and the field networkDetailsText differ, so renaming one does not rename
    // the other.
    target.networkDetailsText = Utils.findRequiredViewAsType(source, R.id.details_text, "field 'networkDetailsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind sees target null and throws IllegalStateException.
    AUNetworksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.networkDropArrow = null;
    target.networkPicker = null;
    target.addNetworkButton = null;
    target.currentNetworkTitle = null;
    target.networksRecyclerView = null;
    target.networkDetailsText = null;

    // The listener captures the activity, so it is removed before the reference is dropped.
    addNetworkButton.setOnClickListener(null);
    addNetworkButton = null;
  }
}
