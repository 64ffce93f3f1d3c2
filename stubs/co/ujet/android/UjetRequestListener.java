// Stand-in of the UJET support SDK (co.ujet.android, not served by the Maven registry): what the SDK asks of the app (the Application implements it).
package co.ujet.android;

import java.util.Map;

public interface UjetRequestListener {
    String onRequestPushToken();

    void onSignPayloadRequest(Map<String, Object> data, UjetPayloadType type, UjetTokenCallback callback);
}
