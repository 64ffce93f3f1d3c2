/*
 * Binds the settings activity's coordinator layout to its coordinator field, and clears that field
 * on unbind.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class UnitySettingsActivity_ViewBinding implements Unbinder {
    public UnitySettingsActivity target;

    @UiThread
    public UnitySettingsActivity_ViewBinding(UnitySettingsActivity target, View source) {
        this.target = target;
        target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinator'", CoordinatorLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnitySettingsActivity target = this.target;
        // unbind may run only once; a second call throws, because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.coordinator = null;
    }
}
