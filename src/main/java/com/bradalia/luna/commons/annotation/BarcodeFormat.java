/*
 * Integer barcode format codes kept as constants in a source-only annotation. Each specific format
 * is a distinct power of two, so formats combine by bitwise OR (CODE_128 | QR_CODE = 257); 0 means
 * all formats and -1 unknown.
 */
package com.bradalia.luna.commons.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Barcode format constants.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BarcodeFormat {
    int FORMAT_UNKNOWN = -1;
    int FORMAT_ALL_FORMATS = 0;
    int FORMAT_CODE_128 = 1;
    int FORMAT_CODE_39 = 2;
    int FORMAT_CODE_93 = 4;
    int FORMAT_CODABAR = 8;
    int FORMAT_DATA_MATRIX = 16;
    int FORMAT_EAN_13 = 32;
    int FORMAT_EAN_8 = 64;
    int FORMAT_ITF = 128;
    int FORMAT_QR_CODE = 256;
    int FORMAT_UPC_A = 512;
    int FORMAT_UPC_E = 1024;
    int FORMAT_PDF417 = 2048;
    int FORMAT_AZTEC = 4096;
}
