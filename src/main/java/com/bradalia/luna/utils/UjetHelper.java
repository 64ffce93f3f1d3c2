/*
 * Connects the Ujet support SDK to the app's auth and push tokens. start initialises the SDK and
 * starts it only when its status is None. The SDK then calls back as a UjetRequestListener for the
 * push token kept in Prefs and for signed payloads. Auth tokens come from AugustAPIClient.authUjet
 * and are cached in Prefs, which initTokenOnce fills ahead of time and onSignPayloadRequest falls
 * back to when a fresh fetch fails or is empty.
 */
package com.bradalia.luna.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import co.ujet.android.Ujet;
import co.ujet.android.UjetErrorCode;
import co.ujet.android.UjetPayloadType;
import co.ujet.android.UjetRequestListener;
import co.ujet.android.UjetStatus;
import co.ujet.android.UjetTokenCallback;

import com.bradalia.luna.Luna;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;

import java.util.Map;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class UjetHelper implements UjetRequestListener {
    /**
     * Created with Luna.class, so entries from this class are logged under Luna's logger name.
     */
    public static final Logger logger = LoggerFactory.getLogger(Luna.class);
    public final Context context;

    public UjetHelper(Context context) {
        this.context = context;
    }


    /**
     * Does nothing when a token is already stored. Otherwise it fetches one and stores it only if
     * it is non-empty.
     */
    public void initTokenOnce() {
        if (!TextUtils.isEmpty(Prefs.getUjetAuthToken())) {
            // No need to init. We already have latest  token
            return;
        }
        AugustAPIClient.authUjet().subscribe((result) -> {
            if (!TextUtils.isEmpty(result.token))
                Prefs.setUjetAuthToken(result.token);
            else
                logger.error("UJet token is null");
        }, (volleyError -> {
            logger.error("Can not receive latest Ujet token", volleyError);
        }));
    }

    @Override
    public String onRequestPushToken() {
        return Prefs.getMessageToken();
    }

    @Override
    public void onSignPayloadRequest(Map<String, Object> data, UjetPayloadType type, UjetTokenCallback callback) {
        // Both cases return without calling the callback when no user is signed in. For AuthToken,
        // the callback always gets an answer once a user exists: the fresh token, or the stored
        // token on an empty result or an error. If neither exists, the support page opens and the
        // empty stored value is still passed on.
        switch (type) {
            case AuthToken:
                if (User.currentUser() == null) {
                    return;
                }
                AugustAPIClient.authUjet().subscribe((result) -> {
                    if (!TextUtils.isEmpty(result.token)) {
                        Prefs.setUjetAuthToken(result.token);
                        callback.onToken(result.token);
                    } else {
                        String token = Prefs.getUjetAuthToken();
                        if (TextUtils.isEmpty(token)) {
                            // No token available at all. Sending user to website
                            openSupportPage();
                        }
                        callback.onToken(token);
                    }
                }, (volleyError -> {
                    logger.error("Can not receive latest token, try to use stored token", volleyError);
                    String token = Prefs.getUjetAuthToken();
                    if (TextUtils.isEmpty(token)) {
                        // No token available at all. Sending user to website
                        openSupportPage();
                    }
                    callback.onToken(token);
                }));


                break;
            // CustomData receives only a fresh non-empty token. With an empty result or a fetch
            // error the callback is never invoked, and no error handler is subscribed.
            case CustomData:
                if (User.currentUser() == null) {
                    return;
                }
                AugustAPIClient.authUjet().subscribe((result) -> {
                    if (!TextUtils.isEmpty(result.token))
                        callback.onToken(result.token);
                });
                break;
        }
    }

    public void setMessageToken(String token) {
        Prefs.setMessageToken(token);
    }

    /**
     * Returns true only when the SDK was idle and has now been started. Any Throwable from setup
     * is logged and gives false.
     */
    public boolean start() {
        try {
            Ujet.setUjetErrorCallback(errorCode -> logger.error("UJet failed with code: {}",
                                                                 UjetErrorCode.getErrorString(errorCode)));
            Ujet.init(Luna.getApp());

            if (Ujet.getStatus().equals(UjetStatus.None)) {
                Ujet.start();
                return true;
            }
        } catch (Throwable t) {
            logger.error("Something wrong with UJet", t);
        }
        return false;
    }

    /**
     * Opens the support site in a browser through the context given to the constructor.
     */
    public final void openSupportPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example"));
        context.startActivity(browserIntent);
    }
}
