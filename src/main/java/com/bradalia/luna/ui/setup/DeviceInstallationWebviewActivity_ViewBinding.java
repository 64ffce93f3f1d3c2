/*
 * Binds DeviceInstallationWebviewActivity's title, progress bar and web view fields by id, and
 * sends taps on the header back control to the activity's onBackPressed. The constructor must run
 * on the UI thread, and unbind clears the fields and listener exactly once.
 */
package com.bradalia.luna.ui.setup;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class DeviceInstallationWebviewActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which makes a second unbind throw.
     */
    public DeviceInstallationWebviewActivity target;

    public View viewBack;

    @UiThread
    public DeviceInstallationWebviewActivity_ViewBinding(final DeviceInstallationWebviewActivity target, View source) {
        this.target = target;

        View view;
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.device_install_progressbar, "field 'progressbar'", ProgressBar.class);
        target.webview = Utils.findRequiredViewAsType(source, R.id.device_install_webview, "field 'webview'", WebView.class);
        // The back control has no activity field; it is kept in viewBack only so unbind can remove
        // its listener.
        view = Utils.findRequiredView(source, R.id.header_back_button_ripple, "method 'onBackPressed'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceInstallationWebviewActivity target = this.target;
        // A repeated unbind fails here before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionbarTitle = null;
        target.progressbar = null;
        target.webview = null;

        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
