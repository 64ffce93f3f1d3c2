package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * Cached row of one house, keyed by houseID, with the ids of its locks.
 */
public class HouseData extends BaseModel {
    public String houseID;

    public List<String> lockIDs;

    public List<String> getLockIDs() {
        return lockIDs;
    }
}
