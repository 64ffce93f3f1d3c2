// Stand-in of the UJET support SDK (co.ujet.android, not served by the Maven registry): the SDK entry. init takes the Application, which must implement
// UjetRequestListener; start opens a support session once the app has signed an auth token for it.
package co.ujet.android;

import android.app.Application;

import java.util.HashMap;

public class Ujet {
    private static Application application;
    private static UjetErrorCallback errorCallback;
    private static UjetStatus status = UjetStatus.None;

    public static void setUjetErrorCallback(UjetErrorCallback callback) {
        errorCallback = callback;
    }

    public static void init(Application app) {
        application = app;
    }

    public static UjetStatus getStatus() {
        return status;
    }

    private static void error(int code) {
        if (errorCallback != null) errorCallback.onError(code);
    }

    public static void start() {
        if (application == null) {
            error(UjetErrorCode.NOT_INITIALIZED);
        } else if (!(application instanceof UjetRequestListener)) {
            error(UjetErrorCode.NO_REQUEST_LISTENER);
        } else {
            ((UjetRequestListener) application).onSignPayloadRequest(new HashMap<>(), UjetPayloadType.AuthToken, token -> {
                if (token == null || token.isEmpty()) error(UjetErrorCode.AUTHENTICATION_FAILED);
                else status = UjetStatus.InProgress;
            });
        }
    }
}
