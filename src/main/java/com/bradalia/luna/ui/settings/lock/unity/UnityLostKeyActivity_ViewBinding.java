/*
 * Binds the lost-key activity's views and wires its header back button. The constructor assigns
 * the activity's header, switcher, progress and button fields and hooks a debounced click on the
 * header button to onBackPressed. unbind, called once, clears those fields and detaches that click
 * listener.
 */
package com.bradalia.luna.ui.settings.lock.unity;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UnityLostKeyActivity_ViewBinding implements Unbinder {
    public UnityLostKeyActivity target;
    /**
     * Only handle to the header back button: it is bound to a method, not a field, so unbind needs
     * this reference to remove its listener.
     */
    public View backButtonView;

    @UiThread
    public UnityLostKeyActivity_ViewBinding(final UnityLostKeyActivity target, View source) {
        this.target = target;
        // rootView and toolbar are taken as plain View, so no type check is made on them, unlike
        // the lookups below.
        target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
        target.toolbar = Utils.findRequiredView(source, R.id.unity_lost_key_header, "field 'toolbar'");
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        target.heroSwitcher = Utils.findRequiredViewAsType(source, R.id.unity_lost_key_hero, "field 'heroSwitcher'", ViewSwitcher.class);
        target.textSwitcher = Utils.findRequiredViewAsType(source, R.id.unity_lost_key_content, "field 'textSwitcher'", TextSwitcher.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.unity_lost_key_progress, "field 'progress'", MaterialProgressBar.class);
        target.positiveButton = Utils.findRequiredViewAsType(source, R.id.unity_lost_key_button_positive, "field 'positiveButton'", TextView.class);
        target.neutralButton = Utils.findRequiredViewAsType(source, R.id.unity_lost_key_button_neutral, "field 'neutralButton'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.header_action_bar_button, "method 'onBackPressed'");
        backButtonView = view;
        // A tap on the header button calls the activity's onBackPressed, so it acts like the
        // system back key, with rapid repeat taps dropped by the debouncing listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UnityLostKeyActivity target = this.target;
        // Guards against a second unbind; the fields would already be null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rootView = null;
        target.toolbar = null;
        target.actionbarTitle = null;
        target.heroSwitcher = null;
        target.textSwitcher = null;
        target.progress = null;
        target.positiveButton = null;
        target.neutralButton = null;
        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
    }
}
