/*
 * Builds analytics payloads for the review, feedback-email and promo prompts. Every payload leaves
 * through sendReviewEvent to FireAnalytics.trackReview. Each public event method creates a fresh
 * JSONObject and fills it through putJsonValue, using keys from Property and values from Store or
 * from the caller. It then sends the payload under an Event name. Device-based variants describe
 * the device with two derived strings, the first two serial characters and the capitalized device
 * type, and each falls back to "unknown". The nested @StringDef interfaces hold the string
 * constants and have source retention, so they serve lint checks of annotated parameters.
 */
package com.bradalia.luna.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.promt.promo.Promo;
import com.bradalia.luna.utils.AugustUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewAnalytics {
    /**
     * Shared logger; putJsonValue uses it to record a failed put under the property name.
     */
    public static final Logger logger = LoggerFactory.getLogger(ReviewAnalytics.class);

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Event.FEEDBACK_REQUESTED, Event.PROMO_RESPONSE, Event.REVIEW_STARTED, Event.FEEDBACK_EMAIL_STARTED})
    public @interface Event {
        String FEEDBACK_REQUESTED = "Feedback Requested";
        String PROMO_RESPONSE = "PromoResponse";
        /* leaving feedback also includes review */
        String REVIEW_STARTED = "Feedback Leave Review";
        String FEEDBACK_EMAIL_STARTED = "Feedback Leave Feedback";
    }

    /**
     * JSON keys for event payloads; these strings are the exact keys that appear in the sent JSON,
     * so changing one changes what analytics receives.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Property.PROP_STORE, Property.PROP_DEVICE_TYPE, Property.PROP_RESULT, Property.PROP_USER, Property.PROP_DAYS_BETWEEN, Property.PROP_SUCCESSFUL_DEVICE_OPERATIONS, Property.PROP_TOTAL_CALLS, Property.PROP_SUCCESSFUL_CALLS, Property.PROP_ASIN, Property.PROP_ANSWER, Property.PROP_FAMILY, Property.PROP_MODEL, Property.PROP_SHOULD_ASK_FOR_LUNA_FEEDBACK, Property.PROP_PROMO_ID, Property.PROP_RESPONSE})
    public @interface Property {
        String PROP_PROMO_ID = "promoId";
        String PROP_STORE = "store";
        String PROP_RESULT = "result";
        String PROP_USER = "user";
        String PROP_DAYS_BETWEEN = "daysBetween";
        String PROP_SUCCESSFUL_DEVICE_OPERATIONS = "successfulDeviceOperations";
        String PROP_TOTAL_CALLS = "totalCalls";
        String PROP_SUCCESSFUL_CALLS = "successfulCalls";
        String PROP_ASIN = "asin";
        String PROP_DEVICE_TYPE = "deviceType";
        String PROP_ANSWER = "answer";
        String PROP_FAMILY = "product family";
        String PROP_MODEL = "product model";
        String PROP_RESPONSE = "response";
        String PROP_SHOULD_ASK_FOR_LUNA_FEEDBACK = "shouldAskForLunaFeedback";
    }

    /**
     * Values written under PROP_STORE to mark which store flow an event belongs to.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Store.PLAY_STORE, Store.AMAZON, Store.AUGUST})
    public @interface Store {
        String PLAY_STORE = "PlayStore";
        String AMAZON = "Amazon";
        String AUGUST = "August";
    }

    /**
     * Answer strings meant for PROP_ANSWER; the answer and buttonTapped parameters below are plain
     * String, so this group is not checked on them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Answers.POSITIVE,
            Answers.NEGATIVE,
            Answers.PROMPT_CLOSE,
            Answers.REMIND_LATER,
            Answers.PROCEEDED_TO_REVIEW,
            Answers.PROCEEDED_TO_PROVIDE_EMAIL_FEEDBACK,
            Answers.DECLINED_TO_REVIEW,
            Answers.DECLINED_TO_PROVIDE_EMAIL_FEEDBACK,
            Answers.CLOSE})
    public @interface Answers {
        String POSITIVE = "Positive";
        String NEGATIVE = "Negative";
        String CLOSE = "Close";
        String PROMPT_CLOSE = "PromptClose";
        String REMIND_LATER = "RemindLater";
        String DECLINED_TO_REVIEW = "DeclinedToReview";
        String PROCEEDED_TO_REVIEW = "ProceededToReview";
        String PROCEEDED_TO_PROVIDE_EMAIL_FEEDBACK = "ProceededToProvideEmailFeedback";
        String DECLINED_TO_PROVIDE_EMAIL_FEEDBACK = "DeclinedToProvideEmailFeedback";
    }

    /**
     * Wraps JSONObject.put so callers need not handle JSONException. On failure the error is
     * logged with the key, and the event is still sent without that property.
     */
    public static void putJsonValue(JSONObject object, String name, String value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            logger.error(name, e);
        }
    }

    /**
     * Returns the first two characters of the serial, e.g. serial "AB1234" gives "AB". A null
     * device, a null or empty serial, or a one-character serial all yield "unknown".
     */
    public static String getSerialPrefix(AugDevice lock) {
        if (lock != null && !TextUtils.isEmpty(lock.getSerial()) && lock.getSerial().length() >= 2) {
            return lock.getSerial().substring(0, 2);
        }

        return "unknown";
    }

    /**
     * Passes the device type enum's toString through AugustUtils.capitalizeString; a null device
     * or a null type leaves the "unknown" default.
     */
    public static String getProductFamily(@Nullable AugDevice device) {
        String result = "unknown";
        if (device != null) {
            Enum deviceType = device.getDeviceType();

            if (deviceType != null) {
                result = AugustUtils.capitalizeString(deviceType.toString());
            }
        }

        return result;
    }

    /**
     * Every event built in this class ends here, so this is the one place that hands payloads to
     * FireAnalytics.
     */
    public static void sendReviewEvent(@Event String event, JSONObject jsonObject) {
        FireAnalytics.trackReview(event, jsonObject);
    }

    /**
     * Reports that a promo was acted on. Both promo and its promo key are dereferenced, so neither
     * may be null, and the response is always "ShowMe".
     */
    public static void onPromoPressed(Promo promo) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_PROMO_ID, promo.getPromoKey().key);
        putJsonValue(jsonObject, Property.PROP_STORE, Store.AUGUST);
        putJsonValue(jsonObject, Property.PROP_RESPONSE, "ShowMe");
        sendReviewEvent(Event.PROMO_RESPONSE, jsonObject);
    }

    /**
     * The Store.PLAY_STORE review flow carries only the store and the caller's answer, with no
     * device details.
     */
    public static void reviewStartedPlayStore(String answer) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_STORE, Store.PLAY_STORE);
        putJsonValue(jsonObject, Property.PROP_ANSWER, answer);
        sendReviewEvent(Event.REVIEW_STARTED, jsonObject);
    }

    /**
     * The device may be null, in which case both the model and the family fields become "unknown".
     */
    public static void reviewStartedAmazon(@Nullable AugDevice device) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_MODEL, getSerialPrefix(device));
        putJsonValue(jsonObject, Property.PROP_FAMILY, getProductFamily(device));
        putJsonValue(jsonObject, Property.PROP_STORE, Store.AMAZON);
        sendReviewEvent(Event.REVIEW_STARTED, jsonObject);
    }

    /**
     * Same payload as the one-argument overload plus PROP_ANSWER, set to the button the user
     * tapped.
     */
    public static void reviewStartedAmazon(@Nullable AugDevice device, String buttonTapped) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_MODEL, getSerialPrefix(device));
        putJsonValue(jsonObject, Property.PROP_FAMILY, getProductFamily(device));
        putJsonValue(jsonObject, Property.PROP_STORE, Store.AMAZON);
        putJsonValue(jsonObject, Property.PROP_ANSWER, buttonTapped);
        sendReviewEvent(Event.REVIEW_STARTED, jsonObject);
    }

    /**
     * Same as reviewStartedPlayStore but sent as FEEDBACK_EMAIL_STARTED.
     */
    public static void feedbackEmailStartedPlayStore(String answer) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_STORE, Store.PLAY_STORE);
        putJsonValue(jsonObject, Property.PROP_ANSWER, answer);
        sendReviewEvent(Event.FEEDBACK_EMAIL_STARTED, jsonObject);
    }

    public static void feedbackEmailStartedAmazon(@Nullable AugDevice device) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_MODEL, getSerialPrefix(device));
        putJsonValue(jsonObject, Property.PROP_FAMILY, getProductFamily(device));
        putJsonValue(jsonObject, Property.PROP_STORE, Store.AMAZON);
        sendReviewEvent(Event.FEEDBACK_EMAIL_STARTED, jsonObject);
    }

    /**
     * Same as the one-argument overload with the tapped button added under PROP_ANSWER.
     */
    public static void feedbackEmailStartedAmazon(@Nullable AugDevice device, String buttonTapped) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_MODEL, getSerialPrefix(device));
        putJsonValue(jsonObject, Property.PROP_FAMILY, getProductFamily(device));
        putJsonValue(jsonObject, Property.PROP_STORE, Store.AMAZON);
        putJsonValue(jsonObject, Property.PROP_ANSWER, buttonTapped);
        sendReviewEvent(Event.FEEDBACK_EMAIL_STARTED, jsonObject);
    }

    /**
     * Key order in the payload has no effect because JSONObject keys are unordered.
     */
    public static void feedbackRequestedAmazon(@Nullable AugDevice device, String buttonTapped) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_ANSWER, buttonTapped);
        putJsonValue(jsonObject, Property.PROP_MODEL, getSerialPrefix(device));
        putJsonValue(jsonObject, Property.PROP_FAMILY, getProductFamily(device));
        putJsonValue(jsonObject, Property.PROP_STORE, Store.AMAZON);
        sendReviewEvent(Event.FEEDBACK_REQUESTED, jsonObject);
    }

    public static void feedbackRequestedPlayStore(String buttonTapped) {
        JSONObject jsonObject = new JSONObject();
        putJsonValue(jsonObject, Property.PROP_ANSWER, buttonTapped);
        putJsonValue(jsonObject, Property.PROP_STORE, Store.PLAY_STORE);
        sendReviewEvent(Event.FEEDBACK_REQUESTED, jsonObject);
    }
}
