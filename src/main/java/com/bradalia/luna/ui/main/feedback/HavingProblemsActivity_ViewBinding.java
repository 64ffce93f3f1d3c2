/*
 * Routes clicks on the feedback footer button and the back ripple to the problems activity's two
 * handlers, and removes those listeners on unbind. Each view found is kept in a field of this
 * binding only, so unbind can reach it later. Clicks pass through DebouncingOnClickListener, which
 * ignores rapid repeat clicks.
 */
package com.bradalia.luna.ui.main.feedback;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class HavingProblemsActivity_ViewBinding implements Unbinder {
	public HavingProblemsActivity target;

	public View sendFeedbackView;
	public View closeButtonView;

	@UiThread
	public HavingProblemsActivity_ViewBinding(HavingProblemsActivity target, View source) {
		this.target = target;

		View view;
		// The activity gets no field for this view; the lookup exists to attach the listener and
		// to throw early if the id is missing.
		view = Utils.findRequiredView(source, R.id.having_problems_footer_button, "method 'onSendFeedbackClick'");
		sendFeedbackView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				// This captures the constructor's target parameter rather than this.target, so
				// nulling the field in unbind does not detach the handler.
				target.onSendFeedbackClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.having_problems_back_button_ripple, "method 'onCloseButtonClicked'");
		closeButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onCloseButtonClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		// Nothing is nulled on the activity, because it holds no bound view fields; only the
		// listeners need removing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		// Clearing each listener drops the view's reference to the activity held by the anonymous
		// listener.
		sendFeedbackView.setOnClickListener(null);
		sendFeedbackView = null;
		closeButtonView.setOnClickListener(null);
		closeButtonView = null;
	}
}
