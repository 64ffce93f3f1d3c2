/*
 * Binds the two-factor verification screen's PIN entry, message, progress views and instructions
 * into a TwoFactorVerifyFragment, and routes debounced clicks on the no-code text to noCodeClick.
 * The constructor fills the fragment's fields from the source view. unbind clears those fields and
 * removes the one click listener, throwing if the bindings were already cleared.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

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
import com.bradalia.luna.commons.libextensions.PinEntryView;

public class TwoFactorVerifyFragment_ViewBinding implements Unbinder {
    public TwoFactorVerifyFragment target;

    public View noCodeView;

    /**
     * Any id missing from source, or a view of another class, makes construction throw
     * IllegalStateException.
     */
    @UiThread
    public TwoFactorVerifyFragment_ViewBinding(final TwoFactorVerifyFragment target, View source) {
        this.target = target;

        target.pinView = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_pin, "field 'pinView'", PinEntryView.class);
        target.twofactorMessage = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_text, "field 'twofactorMessage'", TextView.class);
        // One lookup serves both the noCodeText field and the listener, and the view is kept so
        // unbind can detach it.
        noCodeView =
                Utils.findRequiredView(source, R.id.signup_twofactor_nocode, "field 'noCodeText' and method 'noCodeClick'");
        target.noCodeText = Utils.castView(noCodeView, R.id.signup_twofactor_nocode, "field 'noCodeText'", TextView.class);
        // noCodeClick takes no arguments, so the tapped view is dropped; repeat taps within the
        // debounce window are ignored.
        noCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.noCodeClick();
            }
        });
        target.progress = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_progress, "field 'progress'", ProgressBar.class);
        target.progressCounter = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_counter, "field 'progressCounter'", ImageView.class);
        target.instructionView = Utils.findRequiredViewAsType(source, R.id.signup_twofactor_instructions, "field 'instructionView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TwoFactorVerifyFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling this first is what makes a second unbind throw.
        this.target = null;

        target.pinView = null;
        target.twofactorMessage = null;
        target.noCodeText = null;
        target.progress = null;
        target.progressCounter = null;
        target.instructionView = null;

        noCodeView.setOnClickListener(null);
        noCodeView = null;
    }
}
