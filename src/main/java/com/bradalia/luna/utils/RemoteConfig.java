/*
 * Exposes typed Firebase Remote Config values under fixed keys, and each getter reads the current
 * value on every call.
 */
package com.bradalia.luna.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RemoteConfig {

    public FirebaseRemoteConfig remoteConfig;

    @Inject
    public RemoteConfig(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public boolean showDisabledBridge(){
        return remoteConfig.getBoolean("showDisabledBridge");
    }

    public String getPromoJson(String locale) {
        // The locale string itself is used as the parameter key, so each locale needs its own
        // entry.
        return remoteConfig.getString(locale);
    }

    public int daysBetweenPromo() {
        // The long is narrowed by a cast, so values outside int range wrap instead of failing; the
        // same holds for the other day counts.
        return (int)remoteConfig.getLong("daysBetweenPromo");
    }

    public int doNotShowPeriod() {
        return (int)remoteConfig.getLong("doNotShowPeriod");
    }

    public int daysBetweenReview() {
        return (int)remoteConfig.getLong("daysBetweenReview");
    }

    public String nsScanning() {
        return remoteConfig.getString("nsScanning");
    }
}
