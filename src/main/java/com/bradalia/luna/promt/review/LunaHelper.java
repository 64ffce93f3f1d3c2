/*
 * Runs the app-rating flow for the Play Store. shouldShowLunaReviewDialog gates it on the shared
 * cooldown, an app-level ask flag and lock usage. showLunaReviewDialogRequest chains a first
 * dialog into either a store-review prompt or an email-feedback prompt. The first button press
 * stamps the last-request date and turns the app-level flag off; only "later" on the store prompt,
 * or that prompt closing without a button, turns it back on. A single subscribe at the end drives
 * every dialog in the chain.
 */
package com.bradalia.luna.promt.review;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.StackingBehavior;
import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.R;
import com.bradalia.luna.analytics.ReviewAnalytics;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Observable;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for going through the prompt path of the Play Store ratings dialogs
 */
public class LunaHelper extends BasePromptHelper {

    public static final Logger LOG = LoggerFactory.getLogger(LunaHelper.class);

    public boolean shouldShowLunaReviewDialog() {
        if (!isReadyForReview()) {
            return false;
        }

        if (!Prefs.shouldAskForLunaFeedback()) {
            return false;
        }

        // Usage is measured by the lock operation counter, through the overload without a device,
        // and by the lock install date, not by anything app-specific.
        int numberOfOperations = Prefs.getSuccessfulDeviceOperations(AugDeviceType.LOCK);
        // Get the install date so the dialog doesn't show until at least 7 days after it's been installed.
        int daysSinceInstall = Days.daysBetween(new LocalDate(Prefs.getLockInstallDate()), LocalDate.now()).getDays();

        // Both must hold: 10 operations at 6 days gives false, and 10 operations at 7 days gives
        // true.
        return numberOfOperations >= 10 && daysSinceInstall >= 7;
    }

    /**
     * Asks the user to rate the app and follows up with either the Play Store prompt or the email feedback prompt.
     */
    public void showLunaReviewDialogRequest(Context context) {
        new RxMaterialDialogBuilder(context)
                .title(R.string.amazon_review_prompt_title)
                .content(context.getString(R.string.app_review_prompt_body, context.getString(R.string.app_name)))
                .positiveText(R.string.rating_dialog_play_store)
                .neutralText(R.string.rating_dialog_close)
                .negativeText(R.string.rating_dialog_feedback)
                .stackingBehavior(StackingBehavior.ALWAYS)
                .observeButtonAction()
                .flatMap(actionResult -> {
                    // Runs for every button of the first dialog, so even Close restarts the
                    // cooldown and leaves app-level asking switched off.
                    Prefs.setLastRatingRequestDate();
                    Prefs.setAskForLunaFeedback(false);

                    if (actionResult.second == DialogAction.POSITIVE) {
                        ReviewAnalytics.feedbackRequestedPlayStore("Positive");
                        // The returned dialog is spliced into the outer chain by flatMap, so it
                        // only shows after the first dialog's Positive press.
                        return new RxMaterialDialogBuilder(context)
                                .title(context.getString(R.string.app_review_prompt_positive))
                                .content(context.getString(R.string.app_review_prompt_positive_body))
                                .positiveText(R.string.rating_play_store_yes)
                                .negativeText(R.string.rating_play_store_no)
                                .neutralText(R.string.rating_play_store_later)
                                .observeButtonAction()
                                .doOnNext(action -> {
                                    if (action.second == DialogAction.POSITIVE) {
                                        ReviewAnalytics.reviewStartedPlayStore("ProceededToReview");
                                        // Tries the market: link first, which needs a store app to
                                        // handle it; ActivityNotFoundException sends the user to
                                        // the same listing in the browser instead.
                                        try {
                                            context.startActivity(
                                                    new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=com.bradalia.luna")));
                                        } catch (ActivityNotFoundException anfe) {
                                            LOG.warn("No Google Play Store; popping them to the browser", anfe);
                                            context.startActivity(
                                                    new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse(
                                                                    "https://play.google.com/store/apps/details?id=com.bradalia.luna")));
                                        }
                                    } else if (action.second == DialogAction.NEUTRAL) {
                                        // Only "later" re-enables asking; "no" leaves it off, so a
                                        // user who declines is not offered the flow again.
                                        Prefs.setAskForLunaFeedback(true);
                                    }
                                }).switchIfEmpty(
                                        PUBLISH -> {
                                            ReviewAnalytics.reviewStartedPlayStore("PromptClose");
                                            Prefs.setAskForLunaFeedback(true);
                                        }
                                );
                    } else if (actionResult.second == DialogAction.NEGATIVE) {
                        ReviewAnalytics.feedbackRequestedPlayStore("Negative");
                        return new RxMaterialDialogBuilder(context)
                                .title(context.getString(R.string.app_review_prompt_negative_title))
                                .content(context.getString(R.string.app_review_prompt_negative_body))
                                .positiveText(R.string.ratings_send_feedback_yes)
                                .negativeText(R.string.ratings_send_feedback_no)
                                .observeButtonAction()
                                .doOnNext(action -> {
                                    if (action.second == DialogAction.POSITIVE) {
                                        ReviewAnalytics.feedbackEmailStartedPlayStore("ProceededToProvideEmailFeedback");
                                        // The email body gets appended diagnostics: app version
                                        // name, manufacturer and model joined by a hyphen, and the
                                        // Android release string.
                                        Intent feedbackIntent = AugustUtils.createIntentForEmail(context,
                                                context.getString(R.string.app_feedback_subject, "acme"),
                                                context.getString(R.string.app_feedback_text,
                                                        String.format("\nAcme Version: %s\nPhone: %s-%s\nAndroid Version: %s",
                                                                BuildConfig.VERSION_NAME, Build.MANUFACTURER, Build.MODEL,
                                                                Build.VERSION.RELEASE)), true);

                                        // Starts the email only when some activity resolves it,
                                        // avoiding the exception startActivity throws when none
                                        // does; otherwise it only logs.
                                        if (feedbackIntent.resolveActivity(context.getPackageManager()) != null) {
                                            context.startActivity(feedbackIntent);
                                        } else {
                                            LOG.error("the user doesn't have an email client?!");
                                        }
                                    }
                                })
                                .switchIfEmpty(
                                        PUBLISH -> {
                                            ReviewAnalytics.feedbackEmailStartedPlayStore("PromptClose");
                                        }
                                );
                    } else {
                        ReviewAnalytics.feedbackRequestedPlayStore("Close");
                        // Close was pressed
                        return Observable.empty();
                    }
                }).switchIfEmpty(
                        PUBLISH -> {
                            ReviewAnalytics.feedbackRequestedPlayStore("PromptClose");
                        }
                )
                .subscribe(AugustAPIClient.getDefaultObserver());
    }
}
