// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the customer session a device session is opened under.
package com.welriro.videocloudsdk.sessionmanagement;

public class SessionManagementFacade {
    private static final SessionManagementFacade INSTANCE = new SessionManagementFacade();
    private String customerId;
    private String sessionKey;
    private String sessionSecret;
    private String localId;

    public static SessionManagementFacade getInstance() {
        return INSTANCE;
    }

    public void setSessionParams(String customerId, String sessionKey, String sessionSecret, String localId) {
        this.customerId = customerId;
        this.sessionKey = sessionKey;
        this.sessionSecret = sessionSecret;
        this.localId = localId;
    }

    /** True once a customer id and session key are set. */
    public boolean hasSession() {
        return customerId != null && sessionKey != null;
    }
}
