/*
 * Binds the single toolbar of the camera event detail screen and releases it on unbind. The lookup
 * throws if header_toolbar is missing or is not an androidx Toolbar, and a second unbind throws
 * IllegalStateException.
 */
package com.bradalia.luna.ui.main.house.activitylog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class CameraEventDetailActivity_ViewBinding implements Unbinder {
	public CameraEventDetailActivity target;

	@UiThread
	public CameraEventDetailActivity_ViewBinding(CameraEventDetailActivity target, View source) {
		this.target = target;

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.header_toolbar, "field 'toolbar'", Toolbar.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CameraEventDetailActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
	}
}
