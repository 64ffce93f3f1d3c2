/*
 * Connects a TerraQuestionnaireActivity to its questionnaire layout. Each required view is looked
 * up by id and stored on the target. The header action-bar button is both stored as an ImageView
 * and wired to the target's backButtonClicked through a debounced listener. unbind, valid once
 * after construction, nulls those fields and detaches that listener.
 */
package com.bradalia.luna.ui.setup.lock.terra;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.bradalia.luna.R;

public final class TerraQuestionnaireActivity_ViewBinding implements Unbinder {
    public com.bradalia.luna.ui.setup.lock.terra.TerraQuestionnaireActivity target;

    /**
     * The same view as target.backButton, kept here so unbind can detach the listener after the
     * target's field is nulled.
     */
    public View backButtonView;

    @UiThread
    public TerraQuestionnaireActivity_ViewBinding(final com.bradalia.luna.ui.setup.lock.terra.TerraQuestionnaireActivity target, View source) {
        this.target = target;

        View view;
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.header_action_bar_title, "field 'actionbarTitle'", TextView.class);
        // The quoted text names both uses, so a failed lookup reports the field and the method
        // together.
        view = Utils.findRequiredView(source, R.id.header_action_bar_button, "field 'backButton' and method 'backButtonClicked'");
        // castView fails if the view already found under this id is not an ImageView.
        target.backButton = Utils.castView(view, R.id.header_action_bar_button, "field 'backButton'", ImageView.class);
        backButtonView = view;
        // The listener is attached before the remaining lookups, so if one of them fails it is
        // already set on the header button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.backButtonClicked();
            }
        });
        target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lottie_animation, "field 'lottieAnimationView'", LottieAnimationView.class);
        target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_body, "field 'bodyTextView'", TextView.class);
        target.neutralButtonLayout = Utils.findRequiredViewAsType(source, R.id.questionnaire_button_neutral, "field 'neutralButtonLayout'", FrameLayout.class);
        target.positiveButtonLayout = Utils.findRequiredViewAsType(source, R.id.questionnaire_button_positive, "field 'positiveButtonLayout'", FrameLayout.class);
        target.neutralButtonTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_button_neutral_inner, "field 'neutralButtonTextView'", TextView.class);
        target.positiveButtonTextView = Utils.findRequiredViewAsType(source, R.id.questionnaire_button_positive_inner, "field 'positiveButtonTextView'", TextView.class);
        target.questionnaireImage = Utils.findRequiredViewAsType(source, R.id.questionnaire_imageView, "field 'questionnaireImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        com.bradalia.luna.ui.setup.lock.terra.TerraQuestionnaireActivity target = this.target;
        // Reuse after unbind is rejected here, since target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionbarTitle = null;
        target.backButton = null;
        target.lottieAnimationView = null;
        target.bodyTextView = null;
        target.neutralButtonLayout = null;
        target.positiveButtonLayout = null;
        target.neutralButtonTextView = null;
        target.positiveButtonTextView = null;
        target.questionnaireImage = null;

        // Nulling target.backButton above does not remove the listener; this call is what drops
        // the view's link to the activity.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
