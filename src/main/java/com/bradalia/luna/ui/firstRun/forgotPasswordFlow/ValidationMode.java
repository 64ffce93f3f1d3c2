package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

/**
 * Enum containing different states to switch screen through forgot
 * password flow.
 */
public enum ValidationMode {
    /**
     * EMAIL and PHONE select which kind of identifier the flow validates.
     */
    EMAIL,
    PHONE
}
