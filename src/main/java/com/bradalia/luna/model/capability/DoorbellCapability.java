package com.bradalia.luna.model.capability;

/**
 * What a doorbell model supports, as the server describes it.
 */
public class DoorbellCapability {
    public boolean webrtc;
    public boolean chime;

    /** Whether the doorbell drives a chime (Hydra). */
    public boolean supportsChime() {
        return chime;
    }
}
