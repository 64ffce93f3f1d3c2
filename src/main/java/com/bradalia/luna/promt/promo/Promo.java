/*
 * Holds the text, image name and link of one promo dialog, read from a JSON string that
 * RemoteConfig returns for the PromoKey's key. The constructor injects remoteConfig first, then
 * parses. The getters return the parsed strings, except getImage, which maps the image name to a
 * drawable resource.
 */
package com.bradalia.luna.promt.promo;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.utils.RemoteConfig;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Promo {
    private static final Logger logger = LoggerFactory.getLogger(Promo.class);

    private PromoKey promoKey;
    private @Nullable String image;
    private @Nullable String title;
    private @Nullable String message;
    private @Nullable String action;
    private @Nullable String neutral;
    private @Nullable String negative;
    private @Nullable String url;

    @Inject RemoteConfig remoteConfig;

    public Promo(PromoKey promoKey) {
        // Must run before the lookup below, since remoteConfig is only set by injection.
        Injector.getBackground().inject(this);
        this.promoKey = promoKey;

        String promoJson = remoteConfig.getPromoJson(this.promoKey.key);
        try {
            // optString yields an empty string for any missing field. If the JSON does not parse,
            // the error is logged and every text field stays null, so callers can get null from
            // the getters.
            JSONObject promo = new JSONObject(promoJson);
            this.image = promo.optString("image");
            this.title = promo.optString("title");
            this.message = promo.optString("message");
            this.action = promo.optString("action");
            this.neutral = promo.optString("neutral");
            this.negative = promo.optString("negative");
            this.url = promo.optString("url");
        } catch (JSONException e) {
            logger.error("Promo failed", e);
        }
    }

    @DrawableRes
    public int getImage() {
        // Returns 0, meaning no image, for a null or empty name and for any unknown name. Several
        // names share one drawable: both "mars" and "mars_silver" give promo_mars_silver.
        if (TextUtils.isEmpty(image)) return 0;
        switch (image) {
            case "promo_callisto":
                return R.drawable.promo_callisto;
            case "europa":
            case "jupiter":
            case "europa_jupiter":
                return R.drawable.promo_europa_jupiter;
            case "galileo":
                return R.drawable.promo_galileo;
            case "mars2_darkgray":
                return R.drawable.promo_mars2_darkgray;
            case "mars2":
            case "mars2_silver":
                return R.drawable.promo_mars2_silver;
            case "mars_darkgray":
                return R.drawable.promo_mars_darkgray;
            case "mars":
            case "mars_silver":
                return R.drawable.promo_mars_silver;
            case "mercury":
                return R.drawable.promo_mercury;
            case "venus":
                return R.drawable.promo_venus;
            default:
                return 0;
        }
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getActionText() {
        return action;
    }

    public String getNeutralText() {
        return neutral;
    }

    public String getNegativeText() {
        return negative;
    }

    public PromoKey getPromoKey() {
        return promoKey;
    }

    public String getUrl() {
        return url;
    }
}
