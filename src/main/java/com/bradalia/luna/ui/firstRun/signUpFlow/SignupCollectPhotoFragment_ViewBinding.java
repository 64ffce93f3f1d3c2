/*
 * Binds the sign-up photo step's image, prompt and four buttons into a SignupCollectPhotoFragment.
 * The next and skip buttons both get debounced listeners that call the same onNextClick, passing
 * the tapped view so the fragment can tell which one fired. The camera and gallery buttons are
 * stored with no listener here. unbind clears the fields and detaches both listeners, and throws
 * on a second call.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bradalia.luna.R;

public class SignupCollectPhotoFragment_ViewBinding implements Unbinder {
    public SignupCollectPhotoFragment target;

    public View nextButtonView;

    public View skipButtonView;

    @UiThread
    public SignupCollectPhotoFragment_ViewBinding(final SignupCollectPhotoFragment target, View source) {
        this.target = target;

        target.userImg = Utils.findRequiredViewAsType(source, R.id.signup_collectphoto_user_img, "field 'userImg'", ImageView.class);
        target.encourageText = Utils.findRequiredViewAsType(source, R.id.signup_collectphoto_encourage, "field 'encourageText'", TextView.class);
        target.cameraButton = Utils.findRequiredViewAsType(source, R.id.signup_collectphoto_camera, "field 'cameraButton'", TextView.class);
        target.galleryButton = Utils.findRequiredViewAsType(source, R.id.signup_collectphoto_gallery, "field 'galleryButton'", TextView.class);
        // Fetched as a View and then cast, so one lookup feeds both the field and the listener;
        // the cast throws IllegalStateException if the view is not a TextView.
        nextButtonView =
                Utils.findRequiredView(source, R.id.signup_collectphoto_next, "field 'nextButton' and method 'onNextClick'");
        target.nextButton = Utils.castView(nextButtonView, R.id.signup_collectphoto_next, "field 'nextButton'", TextView.class);
        nextButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick(p0);
            }
        });
        // Uses the same handler as next; here p0 is skipButtonView, which is the only difference
        // onNextClick sees.
        skipButtonView =
                Utils.findRequiredView(source, R.id.signup_collectphoto_skip, "field 'skipButton' and method 'onNextClick'");
        target.skipButton = Utils.castView(skipButtonView, R.id.signup_collectphoto_skip, "field 'skipButton'", TextView.class);
        skipButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SignupCollectPhotoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so a repeated unbind is rejected by the check above.
        this.target = null;

        target.userImg = null;
        target.encourageText = null;
        target.cameraButton = null;
        target.galleryButton = null;
        target.nextButton = null;
        target.skipButton = null;

        // Both listeners capture the fragment, so each must be removed for the fragment to be
        // released.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        skipButtonView.setOnClickListener(null);
        skipButtonView = null;
    }
}
