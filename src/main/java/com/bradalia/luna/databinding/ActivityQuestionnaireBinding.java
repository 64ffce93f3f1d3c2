/*
 * Holds typed references to the views of the questionnaire activity layout so callers can use them
 * without repeated ID lookups. Both inflate overloads build the view tree from
 * R.layout.activity_questionnaire and pass its root to bind. bind casts that root to
 * CoordinatorLayout, finds each required child by ID, wraps the included header in its own
 * binding, and hands everything to the private constructor. If any child is missing, bind throws
 * instead of returning a partly filled binding.
 */
package com.bradalia.luna.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bradalia.luna.R;

public final class ActivityQuestionnaireBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the same object as rootView, because bind passes the cast root for both arguments.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayoutA;

  /**
   * A nested binding for the included header layout rather than a raw View, so the header's own
   * views are reached through this object.
   */
  @NonNull
  public final HeaderActivityDarkStatusbarBinding include;

  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final TextView questionnaireBody;

  @NonNull
  public final FrameLayout questionnaireButtonNeutral;

  @NonNull
  public final TextView questionnaireButtonNeutralInner;

  @NonNull
  public final FrameLayout questionnaireButtonPositive;

  @NonNull
  public final TextView questionnaireButtonPositiveInner;

  @NonNull
  public final FrameLayout questionnaireFragmentFrame;

  @NonNull
  public final ImageView questionnaireImageView;

  private ActivityQuestionnaireBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayoutA,
      @NonNull HeaderActivityDarkStatusbarBinding include,
      @NonNull LottieAnimationView lottieAnimation, @NonNull TextView questionnaireBody,
      @NonNull FrameLayout questionnaireButtonNeutral,
      @NonNull TextView questionnaireButtonNeutralInner,
      @NonNull FrameLayout questionnaireButtonPositive,
      @NonNull TextView questionnaireButtonPositiveInner,
      @NonNull FrameLayout questionnaireFragmentFrame, @NonNull ImageView questionnaireImageView) {
    // Only bind calls this private constructor, so every field is set from a view that has already
    // been checked for null.
    this.rootView = rootView;
    this.coordinatorLayoutA = coordinatorLayoutA;
    this.include = include;
    this.lottieAnimation = lottieAnimation;
    this.questionnaireBody = questionnaireBody;
    this.questionnaireButtonNeutral = questionnaireButtonNeutral;
    this.questionnaireButtonNeutralInner = questionnaireButtonNeutralInner;
    this.questionnaireButtonPositive = questionnaireButtonPositive;
    this.questionnaireButtonPositiveInner = questionnaireButtonPositiveInner;
    this.questionnaireFragmentFrame = questionnaireFragmentFrame;
    this.questionnaireImageView = questionnaireImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuestionnaireBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the result is a detached tree that the caller must add
    // to a window or a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because attaching is done on the next lines; when
    // attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.activity_questionnaire, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching and searches from the inflated root itself, so the parent's
    // other children are never matched.
    return bind(root);
  }

  @NonNull
  public static ActivityQuestionnaireBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The success path returns from inside this labeled block; any break falls through to the
    // error code below, with id still holding the ID that failed.
    missingId: {
      // The view passed in must be a CoordinatorLayout, or this cast throws ClassCastException
      // before any lookup runs.
      CoordinatorLayout coordinatorLayoutA = (CoordinatorLayout) rootView;

      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // The header binding is built right away, so its own required children are checked too; a
      // miss there throws from the nested bind before the remaining lookups here run.
      HeaderActivityDarkStatusbarBinding binding_include = HeaderActivityDarkStatusbarBinding.bind(include);

      id = R.id.lottie_animation;
      // findChildViewById is generic, so the result is cast to the declared type; a view that has
      // the right ID but a different class fails with ClassCastException.
      LottieAnimationView lottieAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimation == null) {
        break missingId;
      }

      id = R.id.questionnaire_body;
      TextView questionnaireBody = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireBody == null) {
        break missingId;
      }

      id = R.id.questionnaire_button_neutral;
      FrameLayout questionnaireButtonNeutral = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireButtonNeutral == null) {
        break missingId;
      }

      id = R.id.questionnaire_button_neutral_inner;
      TextView questionnaireButtonNeutralInner = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireButtonNeutralInner == null) {
        break missingId;
      }

      id = R.id.questionnaire_button_positive;
      FrameLayout questionnaireButtonPositive = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireButtonPositive == null) {
        break missingId;
      }

      id = R.id.questionnaire_button_positive_inner;
      TextView questionnaireButtonPositiveInner = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireButtonPositiveInner == null) {
        break missingId;
      }

      id = R.id.questionnaire_fragment_frame;
      FrameLayout questionnaireFragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireFragmentFrame == null) {
        break missingId;
      }

      id = R.id.questionnaire_imageView;
      ImageView questionnaireImageView = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireImageView == null) {
        break missingId;
      }

      return new ActivityQuestionnaireBinding((CoordinatorLayout) rootView, coordinatorLayoutA,
          binding_include, lottieAnimation, questionnaireBody, questionnaireButtonNeutral,
          questionnaireButtonNeutralInner, questionnaireButtonPositive,
          questionnaireButtonPositiveInner, questionnaireFragmentFrame, questionnaireImageView);
    }
    // The numeric ID is turned back into its full resource name, so the message names the layout
    // entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
