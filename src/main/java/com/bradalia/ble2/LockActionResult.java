/*
 * Pairs a result string with an optional error string for a lock operation and formats them for
 * logs. The allowed values are string constants grouped in source-only annotations.
 */
package com.bradalia.ble2;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LockActionResult {

    /**
     * SOURCE retention drops these annotations at compile time, so the fields still accept any
     * String.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType {
        String SUCCESS_NO_ISSUES = "SUCCESS_NO_ISSUES";
        String SUCCESS_NEEDS_CALIBRATION = "SUCCESS_NEEDS_CALIBRATION";
        String FAILED = "FAILED";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorString {
        String TIMEOUT = "TIMEOUT";
        String NO_OPERATE_COMMAND_RESPONSE_ERROR = "NO_OPERATE_COMMAND_RESPONSE_ERROR";
        String NO_LOCK_STATUS_ERROR = "NO_LOCK_STATUS_ERROR";
        String UNKNOWN_ERROR = "UNKNOWN_ERROR";
    }

    @ResultType
    public String result;
    @ErrorString
    public String errorString;

    public LockActionResult(@ResultType String result, @ErrorString String errString) {
        this.result = result;
        this.errorString = errString;
    }

    public String getStringForLogging() {
        // Switching on a null result throws NullPointerException. FAILED and
        // SUCCESS_NEEDS_CALIBRATION fall through to default when errorString is null or empty:
        // FAILED with TIMEOUT logs TIMEOUT, and FAILED alone logs FAILED.
        switch(result) {
            case ResultType.SUCCESS_NO_ISSUES: return "Success";
            case ResultType.FAILED:
            case ResultType.SUCCESS_NEEDS_CALIBRATION:
                if (!TextUtils.isEmpty(errorString)) {
                    return errorString;
                }
            default:
                return result;
        }
    }

    public interface ResultCallback {
        void onLockActionResult(LockAction lockAction, LockActionResult result);
    }

    @Override
    public String toString() {
        //Just preparing for errorString to be null
        if (errorString == null) {
            // Replaces a null errorString in the field itself, so the output is the result plus a
            // trailing space, for example "FAILED ".
            errorString = "";
        }
        return result + " " + errorString;
    }
}
