package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one event, keyed by eventID, with the event's JSON as the server sent it.
 */
public class EventData extends BaseModel {
    public String eventID;

    public String rawData;
}
