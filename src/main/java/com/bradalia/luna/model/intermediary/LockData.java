package com.bradalia.luna.model.intermediary;

import com.bradalia.luna.model.Lock;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one lock, keyed by LockID. The data streams are seeded from its pubsub columns.
 */
public class LockData extends BaseModel {
    public String LockID;

    public String SerialNumber;

    /** Lock type number; 0 marks a row written before the type was known. */
    public int type;

    public String bridgeID;

    public String pubsubChannel;

    public String pubsubProtocol;

    public String pubsubURL;

    public String LockName;

    public String HouseID;

    public String houseName;

    /** The lock's users with their roles, as the JSON object the server sends. */
    public String users;

    public LockData() {
    }

    /** Only the key is taken, which is enough to delete the lock's row. */
    public LockData(Lock lock) {
        LockID = lock.getID();
    }
}
