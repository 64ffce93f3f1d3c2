/*
 * Attaches the views of the lock-pairing screen to an AbstractLockPairFragment and later detaches
 * them. The constructor looks up five views by id in the given root view and writes them into the
 * fragment's fields. unbind nulls those fields and drops the fragment reference, so it may run
 * only once per binding. NestSettingsFragment_ViewBinding calls this constructor first and then
 * adds its own views.
 */
package com.bradalia.luna.ui.setup.augustWorksWith;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class AbstractLockPairFragment_ViewBinding implements Unbinder {

    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    public AbstractLockPairFragment target;

    @UiThread
    public AbstractLockPairFragment_ViewBinding(AbstractLockPairFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is absent from
        // source or the view has another type.
        target.messageField = Utils.findRequiredViewAsType(source, R.id.pairlock_message_top, "field 'messageField'", (TextView.class));
        target.listview = Utils.findRequiredViewAsType(source, R.id.pairlock_listview, "field 'listview'", (ListView.class));
        target.listviewTopMessage = Utils.findRequiredViewAsType(source, R.id.pairlock_list_header, "field 'listviewTopMessage'", (TextView.class));
        target.listviewBottomLine = Utils.findRequiredView(source, R.id.pairlock_bottom_divider, "field 'listviewBottomLine'");
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_f, "field 'coordinatorLayout'", (CoordinatorLayout.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        AbstractLockPairFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.messageField = null;
        target.listview = null;
        target.listviewTopMessage = null;
        target.listviewBottomLine = null;
        target.coordinatorLayout = null;
    }
}
