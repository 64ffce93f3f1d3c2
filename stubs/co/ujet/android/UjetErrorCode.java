// Stand-in of the UJET support SDK (co.ujet.android, not served by the Maven registry): the SDK's error codes and their text.
package co.ujet.android;

public class UjetErrorCode {
    public static final int NOT_INITIALIZED = 1;
    public static final int NO_REQUEST_LISTENER = 2;
    public static final int AUTHENTICATION_FAILED = 3;

    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case NOT_INITIALIZED: return "UJET is not initialized";
            case NO_REQUEST_LISTENER: return "The application does not implement UjetRequestListener";
            case AUTHENTICATION_FAILED: return "No authentication token was given";
            default: return "Unknown error " + errorCode;
        }
    }
}
