package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one bridge, keyed by bridgeID.
 */
public class BridgeData extends BaseModel {
    public String bridgeID;

    /** For example "august-connect". */
    public String deviceModel;

    /** Set-up time in epoch milliseconds; null when unknown. */
    public Long createdAt;

    public Long getCreatedAt() {
        return createdAt;
    }
}
