/*
 * Binds a PinListFragment's user name text and recycler view, and routes debounced clicks on the
 * save view to onSaveClick. The save view is stored only on this binding, not on the fragment, and
 * unbind uses it to detach the listener.
 */
package com.bradalia.luna.ui.settings.entrycode;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class PinListFragment_ViewBinding implements Unbinder {
  public PinListFragment target;

  public View saveView;

  @UiThread
  public PinListFragment_ViewBinding(final PinListFragment target, View source) {
    this.target = target;

    View view;
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.create_pin_user_name_container, "field 'userNameTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.create_pin_recycler, "field 'recyclerView'", RecyclerView.class);
    // This is a method-only binding, so there is no cast and any View type under this id works.
    view = Utils.findRequiredView(source, R.id.create_pin_save, "method 'onSaveClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view to onSaveClick unchanged.
        target.onSaveClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PinListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userNameTextView = null;
    target.recyclerView = null;

    // Detaching the listener frees the captured fragment reference held by the anonymous class.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
