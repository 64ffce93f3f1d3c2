package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one keypad, keyed by keypadID, with the lock it belongs to.
 */
public class KeypadData extends BaseModel {
    public String keypadID;

    public String lockID;

    public String serialNumber;

    public String currentFirmwareVersion;

    /** Set-up time in epoch milliseconds; null when unknown. */
    public Long createdAt;

    public Long getCreatedAt() {
        return createdAt;
    }
}
