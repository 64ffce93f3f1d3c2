package com.bradalia.luna.model.intermediary;

import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One queued remote log entry: its JSON text and the time it was queued. rowID is given by SQLite
 * on insert.
 */
public class RemoteLogModel extends BaseModel {
    public long rowID;

    public long timestamp;

    public String log;

    public RemoteLogModel() {
    }

    public RemoteLogModel(JsonObject json) {
        timestamp = System.currentTimeMillis();
        log = json.toString();
    }
}
