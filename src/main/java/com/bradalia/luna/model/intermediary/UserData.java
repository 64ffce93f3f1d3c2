package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one user, keyed by userID.
 */
public class UserData extends BaseModel {
    public String userID;
}
