/*
 * Binds the security-settings fragment's views: a title, seek bar, value and explanation for the
 * shutdown setting, and a title, seek bar and value for the wrong-code setting. Only fields are
 * assigned; no listener is attached here. unbind, allowed once, sets each of those fields back to
 * null.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class UnitySecuritySettingsFragment_ViewBinding implements Unbinder {
    public UnitySecuritySettingsFragment target;

    @UiThread
    public UnitySecuritySettingsFragment_ViewBinding(UnitySecuritySettingsFragment target, View source) {
        this.target = target;
        // Any listener on the two seek bars is left to the fragment itself, since this binding
        // attaches none and so has nothing to detach.
        target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinator'", CoordinatorLayout.class);
        target.shutdownTitle = Utils.findRequiredViewAsType(source, R.id.unity_keypad_shutdown_title, "field 'shutdownTitle'", TextView.class);
        target.shutdownSeekbar = Utils.findRequiredViewAsType(source, R.id.unity_keypad_shutdown_seekbar, "field 'shutdownSeekbar'", SeekBar.class);
        target.shutdownValue = Utils.findRequiredViewAsType(source, R.id.unity_keypad_shutdown_value, "field 'shutdownValue'", TextView.class);
        target.shutdownExplanation = Utils.findRequiredViewAsType(source, R.id.unity_keypad_shutdown_explanation, "field 'shutdownExplanation'", TextView.class);
        target.wrongCodeTitle = Utils.findRequiredViewAsType(source, R.id.unity_keypad_wrong_code_title, "field 'wrongCodeTitle'", TextView.class);
        target.wrongCodeSeekbar = Utils.findRequiredViewAsType(source, R.id.unity_keypad_wrong_code_seekbar, "field 'wrongCodeSeekbar'", SeekBar.class);
        target.wrongCodeValue = Utils.findRequiredViewAsType(source, R.id.unity_keypad_wrong_code_value, "field 'wrongCodeValue'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnitySecuritySettingsFragment target = this.target;
        // A repeated unbind throws, as target was nulled by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a failure partway through still leaves this binding marked
        // as unbound.
        this.target = null;
        target.coordinator = null;
        target.shutdownTitle = null;
        target.shutdownSeekbar = null;
        target.shutdownValue = null;
        target.shutdownExplanation = null;
        target.wrongCodeTitle = null;
        target.wrongCodeSeekbar = null;
        target.wrongCodeValue = null;
    }
}
