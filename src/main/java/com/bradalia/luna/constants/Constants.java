/*
 * Fixed store deep link, store web address and feedback email used by the app.
 */
package com.bradalia.luna.constants;

public class Constants {
    public static final String STORE_DEEP_LINK = "market://details?id=com.bradalia.luna";
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.bradalia.luna";
    public static final String FEEDBACK_EMAIL = "feedback@vendor.example";

}
