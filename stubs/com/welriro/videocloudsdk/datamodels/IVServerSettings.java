// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the partner settings the SDK talks to its servers with.
package com.welriro.videocloudsdk.datamodels;

public class IVServerSettings {
    private static final IVServerSettings INSTANCE = new IVServerSettings();
    private String partnerId;

    public static IVServerSettings getInstance() {
        return INSTANCE;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerId() {
        return partnerId;
    }
}
