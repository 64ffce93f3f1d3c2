/*
 * Fills the guest list fragment's recycler, swipe-refresh layout and title text from the
 * fragment's root view, and clears them on unbind. Each id must be present with the expected
 * class, or construction throws. A second unbind throws IllegalStateException.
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

public class GuestListFragment_ViewBinding implements Unbinder {
	public GuestListFragment target;

	@UiThread
	public GuestListFragment_ViewBinding(GuestListFragment target, View source) {
		this.target = target;

		target.guestRecyclerView = Utils.findRequiredViewAsType(source, R.id.guest_list_recycler, "field 'guestRecyclerView'", RecyclerView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.guest_list_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		// cellTitle is searched from the same root as the list, so cell_title_textview must exist
		// in the fragment's own layout, not only inside a recycler row.
		target.cellTitle = Utils.findRequiredViewAsType(source, R.id.cell_title_textview, "field 'cellTitle'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// The activity is taken into a local before the field is reset, so the fields can still be
		// nulled afterwards.
		GuestListFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.guestRecyclerView = null;
		target.swipeRefreshLayout = null;
		target.cellTitle = null;
	}
}
