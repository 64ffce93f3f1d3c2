/*
 * Names each promo; key is the string Promo passes to RemoteConfig.getPromoJson to fetch its
 * dialog content.
 */
package com.bradalia.luna.promt.promo;

public enum PromoKey {
    NOT_NEAR_LOCK("promoNotNearLock"),
    AIRBNB_CONNECT("promoAirBnBConnect"),
    CONNECT_20("promoConnect20"),
    KEYPAD_10("promoKeypad10"),
    EUROPA_30("promoEuropa30"),
    GALILEO_30("promoGalileo30"),
    NO_LOCK_FOR_DB("noLockForDB");

    public final String key;

    PromoKey(String key) {
        this.key = key;
    }
}
