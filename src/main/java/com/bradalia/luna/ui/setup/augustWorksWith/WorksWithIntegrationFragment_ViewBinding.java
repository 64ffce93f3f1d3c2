/*
 * Binds the connect screen of a WorksWithIntegrationFragment: five text views for titles, messages
 * and the disclaimer, plus connect and learn-more buttons. The two buttons are stored both on the
 * fragment and in this binding. A tap on connect calls onConnectClicked, and a tap on learn more
 * calls OnLearnMoreClicked. unbind clears the fragment's fields, then detaches both listeners
 * through the views kept here. It throws IllegalStateException if the binding was already cleared.
 */
package com.bradalia.luna.ui.setup.augustWorksWith;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class WorksWithIntegrationFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    public WorksWithIntegrationFragment target;
    public View connectButtonView;
    public View learnMoreButtonView;

    @UiThread
    public WorksWithIntegrationFragment_ViewBinding(WorksWithIntegrationFragment target, View source) {
        this.target = target;

        // Every lookup throws if its id is absent from source or the view is not a TextView, so
        // the layout must contain all seven ids.
        target.connectTitle = Utils.findRequiredViewAsType(source, R.id.workswith_integration_connect_title, "field 'connectTitle'", (TextView.class));
        target.connectMessage = Utils.findRequiredViewAsType(source, R.id.workswith_integration_connect_message, "field 'connectMessage'", (TextView.class));
        target.augustTitle = Utils.findRequiredViewAsType(source, R.id.workswith_integration_connect_august_title, "field 'augustTitle'", (TextView.class));
        target.augustMessage = Utils.findRequiredViewAsType(source, R.id.workswith_integration_connect_august_message, "field 'augustMessage'", (TextView.class));
        target.disclaimer = Utils.findRequiredViewAsType(source, R.id.workswith_integration_connect_disclaimer, "field 'disclaimer'", (TextView.class));

        View connectView = Utils.findRequiredView(source, R.id.workswith_integration_connect_connect_button, "field 'connectButton' and method 'onConnectClicked'");
        target.connectButton = Utils.castView(connectView, R.id.workswith_integration_connect_connect_button, "field 'connectButton'", (TextView.class));
        connectButtonView = connectView;
        // Debounced: a tap arriving while an earlier debounced click is still pending is dropped
        // rather than calling onConnectClicked again.
        connectView.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                 target.onConnectClicked();
             }
         });

        View learnMoreView = Utils.findRequiredView(source, R.id.workswith_integration_connect_learn_button, "field 'learnMoreButton' and method 'OnLearnMoreClicked'");
        target.learnMoreButton = Utils.castView(learnMoreView, R.id.workswith_integration_connect_learn_button, "field 'learnMoreButton'", (TextView.class));
        learnMoreButtonView = learnMoreView;
        learnMoreView.setOnClickListener(new DebouncingOnClickListener() {
             @Override
             public void doClick(View v) {
                 target.OnLearnMoreClicked();
             }
         });
    }

    @Override
    @CallSuper
    public void unbind() {
        WorksWithIntegrationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any later unbind fails at the guard above.
        this.target = null;

        target.connectTitle = null;
        target.connectMessage = null;
        target.augustTitle = null;
        target.augustMessage = null;
        target.disclaimer = null;
        target.connectButton = null;
        target.learnMoreButton = null;

        // Listeners are removed via the views held here, because target.connectButton and
        // target.learnMoreButton are already null at this point.
        connectButtonView.setOnClickListener(null);
        connectButtonView = null;

        learnMoreButtonView.setOnClickListener(null);
        learnMoreButtonView = null;
    }
}
