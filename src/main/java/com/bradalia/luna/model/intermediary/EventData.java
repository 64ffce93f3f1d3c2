package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one event, keyed by eventID.
 */
public class EventData extends BaseModel {
    public String eventID;
}
