/*
 * Assigns the doorbell list fragment's recycler, microphone-permission text and swipe-refresh
 * container from the fragment's root view, and nulls them on unbind. Every lookup is required, so
 * a layout without one of these ids, or with a view of another class, throws during binding. A
 * repeat unbind throws IllegalStateException.
 */
package com.bradalia.luna.ui.main.house;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DoorbellTabFragment_ViewBinding implements Unbinder {
	public DoorbellTabFragment target;

	@UiThread
	public DoorbellTabFragment_ViewBinding(DoorbellTabFragment target, View source) {
		this.target = target;

		// The fragment's code may use these fields only after this constructor has run and before
		// unbind clears them; outside that window they are null.
		target.doorbellRecycler = Utils.findRequiredViewAsType(source, R.id.doorbell_manager_doorbells_list, "field 'doorbellRecycler'", RecyclerView.class);
		target.permissionView = Utils.findRequiredViewAsType(source, R.id.doorbell_manager_microphone_permission, "field 'permissionView'", TextView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.doorbell_manager_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DoorbellTabFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clearing these lets the fragment outlive its view without keeping the old recycler and
		// refresh layout alive.
		target.doorbellRecycler = null;
		target.permissionView = null;
		target.swipeRefreshLayout = null;
	}
}
