/*
 * Connects an IncompatiblePhoneForSetupActivity to its inflated layout. The constructor looks up
 * each required view by id and stores the typed ones on the target's fields. It attaches debounced
 * click listeners that forward to the target's handler methods, and reads one message string from
 * resources. unbind reverses this once: it nulls the target's view fields and detaches each
 * listener, must come after construction, and throws on a second call.
 */
package com.bradalia.luna.ui.setup.lock;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class IncompatiblePhoneForSetupActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; once it is null, the bindings count as already cleared.
     */
    public IncompatiblePhoneForSetupActivity target;

    /**
     * Kept beside target.retryButton so unbind can still reach the view and remove its listener
     * after that field is nulled.
     */
    public View retrySetupView;

    public View callSupportView;

    public View compatibleDevicesView;

    public View closeView;

    @UiThread
    public IncompatiblePhoneForSetupActivity_ViewBinding(final IncompatiblePhoneForSetupActivity target, View source) {
        this.target = target;

        View view;
        target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionBarTitle'", TextView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.incompatible_device_textview, "field 'textView'", TextView.class);
        // One lookup serves both the retryButton field and the click handler, and the quoted text
        // names both, so a missing view's error points at each use.
        view = Utils.findRequiredView(source, R.id.incompatible_device_retry_setup, "field 'retryButton' and method 'onRetrySetupClick'");
        target.retryButton = Utils.castView(view, R.id.incompatible_device_retry_setup, "field 'retryButton'", Button.class);
        retrySetupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRetrySetupClick();
            }
        });
        // The call-support, compatible-devices and close views have no target field, so these
        // binding fields are the only handles unbind has on them.
        view = Utils.findRequiredView(source, R.id.incompatible_device_call_support, "method 'onCallSupportClick'");
        callSupportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCallSupportClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.incompatible_device_view_compatible, "method 'onCompatibleDevicesClick'");
        compatibleDevicesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCompatibleDevicesClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCloseClick();
            }
        });

        Context context = source.getContext();
        Resources res = context.getResources();
        // Resolved through the source view's context, so the string follows that context's current
        // configuration, such as locale.
        target.message = res.getString(R.string.incompatible_device_message);
    }

    @Override
    @CallSuper
    public void unbind() {
        IncompatiblePhoneForSetupActivity target = this.target;
        // Because target is nulled just below, this check makes a second unbind fail.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionBarTitle = null;
        target.textView = null;
        target.retryButton = null;

        // Each listener captures the target parameter directly, so clearing it is what stops the
        // view from keeping the activity reachable.
        retrySetupView.setOnClickListener(null);
        retrySetupView = null;
        callSupportView.setOnClickListener(null);
        callSupportView = null;
        compatibleDevicesView.setOnClickListener(null);
        compatibleDevicesView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
