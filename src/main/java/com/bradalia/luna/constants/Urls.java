/*
 * Lists help, install, support, legal and account destinations, each paired with a fixed string
 * key that callers read through the key field or getKey. Most keys are short hyphenated slugs; the
 * last entry holds a full address instead.
 */
package com.bradalia.luna.constants;

public enum Urls {

    /**
     * Keys from here through NIX_LIGHTS_TROUBLESHOOTING all start with kb-.
     */
    VENUS_WIFI_BLE("kb-Connect-Wi-Fi-BLE"),
    IFTTT_RECIPES("kb-ifttt-mobile"),
    MARS_WIFI("kb-Wi-Fi"),
    MARS_CHIME_COMPATIBILITY("kb-chime-compatibility"),
    PHONE_COMPATIBILITY("kb-phones"),
    KEYPAD_SETUP("kb-keypad-setup"),
    ANDROID_BLE("kb-BLE-Connection"),

    DISCONNECT_KEYPAD("kb-disconnect-keypad"),

    LOCK_FIRMWARE_UPDATE("kb-update-lock-firmware"),

    KEYPAD_TROUBLESHOOTING("kb-keypad-troubleshooting"),
    MARS_TROUBLESHOOTING("kb-doorbell-cam-troubleshooting"),
    LOCK_TROUBLESHOOTING("kb-smart-lock-troubleshooting"),
    CONNECT_TROUBLESHOOTING("kb-connect-troubleshooting"),
    MODULE_TROUBLESHOOTING("kb-module-troubleshooting"),
    MARS_LIGHTS("kb-doorbell-cam-lights"),
    MARS2_LIGHTS("kb-doorbell-cam-pro-lights"),
    HYDRA_LIGHTS("kb-view-lights"),
    AU_SUPPORT_URL("kb-auto-unlock-android"),
    ZWAVE_SECURITY("kb-zwave-plus-security"),
    SMART_ALERTS("kb-smart-alerts"),
    ACTIVE_MONITORING("kb-active-monitoring"),
    SEAMLESS_INFO("kb-remote-connect"),
    AIRBNB_FAQ("kb-airbnb-faq"),
    PREMIUM_FAQ("kb-avr-faq"),

    MODULE_NEEDS_KEY("kb-module-communication-error"),
    NIX_LIGHTS_TROUBLESHOOTING  ("kb-chime-lights"),

    /**
     * From here on, keys carry no kb- prefix.
     */
    HOW_IT_WORKS("how-it-works"),
    AIRBNB_KEYPAD_REQUIREMENTS("august-connect-wifi-bridge"),
    PRODUCT_BRIDGE("product-august-connect"),
    PRODUCT_KEYPAD("product-august-keypad"),
    NEST("nest"),
    AIRBNB("airbnb"),

    /**
     * Each doorsense variant inserts doorsense- into its base key; for example, install-asl3
     * becomes install-doorsense-asl3.
     */
    INSTALL_UNITY_YALE("install-host-lock-yale"),
    INSTALL_UNITY_EMTEK_KEYPAD("install-host-lock-emtek"),
    INSTALL_UNITY_EMTEK_SANS_KEYPAD("install-host-lock-emtek-no-keypad"),
    INSTALL_UNITY("install-md01"),
    INSTALL_UNITY_DOORSENSE("install-doorsense-md01"),
    INSTALL_EUROPA("install-asl3"),
    INSTALL_EUROPA_DOORSENSE("install-doorsense-asl3"),
    INSTALL_MARS2("install-dbc2"),
    INSTALL_HYDRA("install-dbc3"),
    INSTALL_CALLISTO("install-asl4"),
    INSTALL_CALLISTO_DOORSENSE("install-doorsense-asl4"),
    INSTALL_TITAN("install-asl5"),
    INSTALL_TITAN_DOORSENSE("install-doorsense-asl5"),
    INSTALL_TERRA("install-asl6"),
    INSTALL_TERRA_DOORSENSE("install-doorsense-asl6"),


    SUPPORT("support-main"),
    SUPPORT_CONTACT("support-contact"),
    SUPPORT_SERIAL_QR_CODE("support-serial-qr-code"),
    REMOTE_FACTORY_RESET("remote-factory-reset"),
    LOST_PHONE("lost-phone"),

    /**
     * Keys for the legal documents.
     */
    EULA("end-user-agreement"),
    PRIVACY_POLICY("privacy-policy"),
    TERM_OF_SERVICE("term-of-service"),

    /**
     * Unlike every other entry, this key is an absolute address rather than a slug.
     */
    MANAGE_ACCOUNT("https://account.vendor.example");

    /**
     * Public and final, so reading key directly and calling getKey give the same value.
     */
    public final String key;

    Urls(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
