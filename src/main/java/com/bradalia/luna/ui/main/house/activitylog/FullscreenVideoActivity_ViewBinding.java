/*
 * Binds the fullscreen player's video view and snapshot image, and routes the minimize control to
 * onMinimizeClick through a debounced listener. The minimize view is kept only in this binding, so
 * unbind can detach its listener. The constructor also reads the platform short animation duration
 * into animateTime. unbind nulls both view fields and the listener, and throws if it is called
 * again.
 */
package com.bradalia.luna.ui.main.house.activitylog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class FullscreenVideoActivity_ViewBinding implements Unbinder {
	public FullscreenVideoActivity target;

	public View minimizeView;

	@UiThread
	public FullscreenVideoActivity_ViewBinding(FullscreenVideoActivity target, View source) {
		this.target = target;

		View view;
		target.videoview = Utils.findRequiredViewAsType(source, R.id.fullscreen_videoview, "field 'videoview'", VideoView.class);
		target.snapshotView = Utils.findRequiredViewAsType(source, R.id.fullscreen_image, "field 'snapshotView'", ImageView.class);
		// No activity field receives this view; only the click handler is attached, after a
		// required lookup that throws if the id is missing.
		view = Utils.findRequiredView(source, R.id.fullscreen_minimize, "method 'onMinimizeClick'");
		minimizeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onMinimizeClick();
			}
		});
		Context context = source.getContext();
		Resources res = context.getResources();
		// config_shortAnimTime is a platform integer in milliseconds. Because animateTime is a
		// primitive, unbind leaves it as it is.
		target.animateTime = res.getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	@CallSuper
	public void unbind() {
		FullscreenVideoActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.videoview = null;
		target.snapshotView = null;

		// Removing the listener drops its captured reference to the activity.
		minimizeView.setOnClickListener(null);
		minimizeView = null;
	}
}
