// Stand-in of the UJET support SDK (co.ujet.android, not served by the Maven registry): receiver of the SDK's error codes.
package co.ujet.android;

public interface UjetErrorCallback {
    void onError(int errorCode);
}
