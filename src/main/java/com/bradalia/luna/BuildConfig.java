package com.bradalia.luna;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "august";
    public static final String LUNA_LOG_FILE_AUTHORITY = "com.bradalia.luna.fileprovider.logs";
    public static final String LUNA_PHOTO_FILE_AUTHORITY = "com.bradalia.luna.fileprovider.photo";
    public static final String VERSION_NAME = "9.5.3";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String APP_SMS_HASH = "anY0ZsRmXw+";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String API_KEY = "YOUR_API_KEY";
    public static final int VERSION_CODE = 190925075;

    public static final boolean x86 = false;

    public static final String APPLICATION_ID = "com.bradalia.luna";
}
