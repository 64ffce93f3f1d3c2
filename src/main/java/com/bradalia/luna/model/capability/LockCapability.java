package com.bradalia.luna.model.capability;

/**
 * What a lock model supports, as the server describes it.
 */
public class LockCapability {
    public boolean standalone;

    public boolean isStandalone() {
        return standalone;
    }
}
