/*
 * Binds the premium screen's views, one string resource and three handlers to an
 * AugustPremiumActivity, on top of the bindings made by the parent navigation binding. The
 * constructor looks up each view by id in the given root, stores it in the activity's field and
 * attaches listeners that forward to activity methods. unbind clears those fields and detaches the
 * listeners, then hands off to the parent.
 */
package com.bradalia.luna.ui.premium;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;
import com.bradalia.luna.ui.main.AbstractNavigationActivity_ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AugustPremiumActivity_ViewBinding extends AbstractNavigationActivity_ViewBinding {
    /**
     * Bound activity; unbind sets it to null, and that null is how a second unbind is detected.
     */
    public AugustPremiumActivity target;

    /**
     * Kept only so unbind can detach both the click and the long-click listener from this view.
     */
    public View managePaymentView;

    public View noDeviceShopView;

    @UiThread
    public AugustPremiumActivity_ViewBinding(AugustPremiumActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AugustPremiumActivity_ViewBinding(final AugustPremiumActivity target, View source) {
        // Parent bindings are made first; unbind clears this class's bindings before calling the
        // parent's unbind.
        super(target, source);

        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view is of another type; the quoted text
        // names the field in that error.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.premium_swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.carouselFrame = Utils.findRequiredViewAsType(source, R.id.premium_carousel, "field 'carouselFrame'", FrameLayout.class);
        target.noDeviceView = Utils.findRequiredViewAsType(source, R.id.premium_nodevice_container, "field 'noDeviceView'", RelativeLayout.class);
        target.recycler = Utils.findRequiredViewAsType(source, R.id.premium_list, "field 'recycler'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.premium_payment_manage, "field 'managePaymentButton', method 'onManagePaymentClick', and method 'onManagePaymentLongClick'");
        target.managePaymentButton = Utils.castView(view, R.id.premium_payment_manage, "field 'managePaymentButton'", FloatingActionButton.class);
        managePaymentView = view;
        // Debounced click listener: further clicks are ignored until the main thread has handled
        // the current one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onManagePaymentClick();
            }
        });
        // The activity's return value is passed through; true marks the long press as consumed, so
        // no click follows on release.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickedView) {
                return target.onManagePaymentLongClick();
            }
        });
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout_a, "field 'coordinatorLayout'", CoordinatorLayout.class);
        view = Utils.findRequiredView(source, R.id.premium_nodevice_shop, "method 'noDeviceShopClick'");
        noDeviceShopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.noDeviceShopClick();
            }
        });
        // The string is read from the resources of the root view's context, not through the
        // activity.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.learnMoreAppend = res.getString(R.string.premium_carousel_learn_more_append);
    }

    @Override
    public void unbind() {
        AugustPremiumActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.swipeRefreshLayout = null;
            target.carouselFrame = null;
            target.noDeviceView = null;
            target.recycler = null;
            target.managePaymentButton = null;
            target.coordinatorLayout = null;

            managePaymentView.setOnClickListener(null);
            managePaymentView.setOnLongClickListener(null);
            managePaymentView = null;
            noDeviceShopView.setOnClickListener(null);
            noDeviceShopView = null;

            super.unbind();
        }
    }
}
