package com.bradalia.luna.model.premium;

/**
 * A user's paid plan for one device (DVR video for a doorbell).
 */
public class PremiumSubscription {
    public String deviceID;
    public String status;

    public boolean isActive() {
        return "active".equals(status);
    }
}
