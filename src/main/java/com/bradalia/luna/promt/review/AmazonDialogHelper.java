/*
 * Drives the review flow for one device type as a chain of dialogs. A first prompt asks how the
 * user feels about the product, and the button pressed decides whether a second prompt offers a
 * store review or an email feedback message. The first button press stamps the last-request date
 * and switches off per-type asking in Prefs; "later", a declined review and a closed prompt turn
 * asking back on. The two follow-up builders return streams that the first prompt's flatMap
 * splices in, so one subscribe drives the whole chain. When a stream completes without any button
 * action, its switchIfEmpty fallback logs "PromptClose".
 */
package com.bradalia.luna.promt.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.StackingBehavior;
import com.bradalia.luna.BuildConfig;
import com.bradalia.luna.R;
import com.bradalia.luna.analytics.ReviewAnalytics;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.rxmaterialdialog.RxMaterialDialogBuilder;

import io.reactivex.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmazonDialogHelper {

    public static final Logger LOG = LoggerFactory.getLogger(AmazonDialogHelper.class);


    /**
     * Shows the Amazon review prompt for the given device type and follows up with the positive or negative prompt
     * depending on the button the user pressed.
     */
    public static void showAmazonReviewDialog(Context context, AugDeviceType deviceType, @Nullable AugDevice device) {

        // Maps the device type to the product-name string resource that fills the prompt bodies;
        // any other type throws here, before any dialog is built or any preference is written.
        int deviceName;
        switch (deviceType) {
            case BRIDGE:
                deviceName = R.string.product_connect;
                break;
            case LOCK:
                deviceName = R.string.product_smart_lock;
                break;
            case KEYPAD:
                deviceName = R.string.product_keypad;
                break;
            case DOORBELL:
                deviceName = R.string.product_doorbell_cam;
                break;
            default:
                throw new IllegalArgumentException("I have no idea what's happening here.");
        }

        new RxMaterialDialogBuilder(context)
            .title(R.string.amazon_review_prompt_title)
            .content(context.getString(R.string.amazon_review_prompt_body, context.getString(deviceName)))
            .positiveText(R.string.ratings_amazon_yes)
            .neutralText(R.string.ratings_amazon_later)
            .negativeText(R.string.ratings_amazon_no)
            .stackingBehavior(StackingBehavior.ALWAYS)
            .observeButtonAction()
            .flatMap(actionResult -> {


                // Runs for every button, so even "later" restarts the cooldown that
                // isReadyForReview measures from this date; asking for this type is switched off
                // first, and only the NEUTRAL branch turns it back on.
                Prefs.setLastRatingRequestDate();
                Prefs.setAskForDeviceFeedback(deviceType, false);

                switch (actionResult.second) {
                    case POSITIVE:
                        ReviewAnalytics.feedbackRequestedAmazon(device, "Positive");
                        return buildPositiveReviewPrompt(context, deviceType, device);

                    case NEUTRAL:
                        ReviewAnalytics.feedbackRequestedAmazon(device, "Close");
                        Prefs.setAskForDeviceFeedback(deviceType, true);
                        // Returning an empty stream ends the chain without a second dialog; if the
                        // button stream then completes, the switchIfEmpty fallback below also
                        // runs, logging "PromptClose" after "Close".
                        return Observable.empty();
                    case NEGATIVE:
                        ReviewAnalytics.feedbackRequestedAmazon(device, "Negative");
                        // The resolved product name, not the resource id, is passed so the
                        // negative prompt can place it in its body and in the email subject.
                        return buildNegativeFeedbackPrompt(context, device, context.getString(deviceName));

                    default:
                        return Observable.empty();
                }
            })
            .switchIfEmpty(
                    PUBLISH -> {
                        // Runs only when the chain completes with no item, so asking for this type
                        // is re-enabled and a later cooldown check may offer the flow again.
                        ReviewAnalytics.feedbackRequestedAmazon(device, "PromptClose");
                        Prefs.setAskForDeviceFeedback(deviceType, true);
                    }
            )
            .subscribe(AugustAPIClient.getDefaultObserver());
    }

    /**
     * Builds the store-review prompt; the Amazon id is looked up once, before the dialog shows,
     * and appended to both the app link and the web review link handed to getLaunchUri.
     */
    public static Observable<?> buildPositiveReviewPrompt(Context context, AugDeviceType deviceType,
                                                          @Nullable AugDevice device) {
        String amazonDeviceId = AppFeaturesModel.getDeviceAmazonID(deviceType, device);

        return new RxMaterialDialogBuilder(context)
                .title(R.string.amazon_review_prompt_positive_title)
                .content(R.string.amazon_review_prompt_positive_body)
                .positiveText(R.string.ratings_on_amazon_yes)
                .negativeText(R.string.ratings_on_amazon_no)
                .observeButtonAction()
                .doOnNext(action -> {
                    switch (action.second) {
                        case POSITIVE:
                            ReviewAnalytics.reviewStartedAmazon(device);
                            Uri uri = AugustUtils.getLaunchUri(context,
                                    "com.amazon.mShop.android.shopping",
                                    "com.amazon.mobile.shopping://www.amazon.com/products/" + amazonDeviceId,
                                    "https://www.amazon.com/review/create-review?asin=" + amazonDeviceId
                            );
                            Intent amazonIntent = new Intent(Intent.ACTION_VIEW, uri);

                            // Checks that some activity can handle the chosen link before starting
                            // it, since startActivity would otherwise throw; the toast only shows
                            // when the redirect actually happens.
                            if (amazonIntent.resolveActivity(context.getPackageManager()) != null) {
                                Toast.makeText(context, R.string.toast_amazon_redirect, Toast.LENGTH_SHORT).show();
                                context.startActivity(amazonIntent);
                            } else {
                                // Nothing can handle either the Amazon app link or the web link
                                LOG.error("Error launching amazon entirely!");
                            }
                            break;
                        case NEGATIVE:
                            // Declining the review re-enables asking for this type, while
                            // accepting leaves it off, so a user who went to the store is not
                            // asked again.
                            Prefs.setAskForDeviceFeedback(deviceType, true);
                            break;

                        default:
                            break;
                    }
                }).switchIfEmpty(
                        PUBLISH -> {
                            ReviewAnalytics.reviewStartedAmazon(device, "PromptClose");
                            Prefs.setAskForDeviceFeedback(deviceType, true);
                        }
                );

    }

    /**
     * Builds the prompt that offers an email to support; deviceName arrives already resolved and
     * appears in the body and subject, and no branch here changes the ask-again preference.
     */
    public static Observable<?> buildNegativeFeedbackPrompt(Context context, AugDevice device,
                                                            String deviceName) {


        return new RxMaterialDialogBuilder(context)
                .title(R.string.amazon_review_prompt_negative_title)
                .content(context.getString(R.string.amazon_review_prompt_negative_body, deviceName))
                .positiveText(R.string.ratings_amazon_feedback_yes)
                .negativeText(R.string.ratings_amazon_feedback_no)
                .observeButtonAction()
                .doOnNext(action -> {
                    switch (action.second) {
                        case POSITIVE:
                            ReviewAnalytics.feedbackEmailStartedAmazon(device);
                            Intent feedbackIntent = AugustUtils.createIntentForEmail(context,
                                    context.getString(R.string.amazon_feedback_dialog_subject, deviceName),
                                    context.getString(R.string.amazon_feedback_dialog_text,
                                            String.format("\nAcme Version: %s\nPhone: %s-%s\nAndroid Version: %s",
                                                    BuildConfig.VERSION_NAME,
                                                    Build.MANUFACTURER, Build.MODEL,
                                                    Build.VERSION.RELEASE
                                            )), true);
                            // Same resolveActivity guard as the store link: the email only starts
                            // when a handler exists, otherwise an error is logged and the chain
                            // carries on.
                            if (feedbackIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(feedbackIntent);
                            } else {
                                LOG.error("the user doesn't have an email client?!");
                            }

                            break;
                        default:
                            break;
                    }
                })
                .switchIfEmpty(
                        PUBLISH -> {
                            ReviewAnalytics.feedbackEmailStartedAmazon(device, "PromptClose");
                        }
                );
    }

}
