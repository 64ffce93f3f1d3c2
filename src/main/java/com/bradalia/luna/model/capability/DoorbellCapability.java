package com.bradalia.luna.model.capability;

/**
 * What a doorbell model supports, as the server describes it.
 */
public class DoorbellCapability {
    public boolean webrtc;
}
