/*
 * Connects the motion detail fragment's image, info bar and progress bar to views under its root,
 * and sends clicks on the view-in-app control to onNestViewClick. That click view is stored only
 * in this binding. unbind nulls the three fragment fields and detaches the listener, and a second
 * call throws IllegalStateException. Every lookup is required, so a missing id stops binding with
 * an exception.
 */
package com.bradalia.luna.ui.main.house.activitylog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class NestMotionDetailFragment_ViewBinding implements Unbinder {
	public NestMotionDetailFragment target;

	public View nestViewButton;

	@UiThread
	public NestMotionDetailFragment_ViewBinding(NestMotionDetailFragment target, View source) {
		this.target = target;

		View view;
		target.imageview_gif = Utils.findRequiredViewAsType(source, R.id.motion_gif, "field 'imageview_gif'", ImageView.class);
		target.infobar = Utils.findRequiredViewAsType(source, R.id.motion_infobar, "field 'infobar'", TextView.class);
		// This id comes from the platform's android.R, not the app's R, so the layout's bar must
		// use @android:id/progress.
		target.progressBar = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'progressBar'", ProgressBar.class);
		view = Utils.findRequiredView(source, R.id.motion_view_in_nest, "method 'onNestViewClick'");
		nestViewButton = view;
		// The debouncing listener ignores rapid repeat clicks, so quick taps on this control do
		// not call onNestViewClick repeatedly.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onNestViewClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		NestMotionDetailFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imageview_gif = null;
		target.infobar = null;
		target.progressBar = null;

		// The listener is cleared before the field is dropped, because afterwards nothing could
		// reach the view to detach it.
		nestViewButton.setOnClickListener(null);
		nestViewButton = null;
	}
}
