// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the session's refresh token.
package com.welriro.videocloudsdk.datamodels;

public class IVSessionData {
    private static final IVSessionData INSTANCE = new IVSessionData();
    private String refreshToken;

    public static IVSessionData getInstance() {
        return INSTANCE;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
