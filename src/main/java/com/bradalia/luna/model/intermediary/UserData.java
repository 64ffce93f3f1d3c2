package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one user, keyed by userID.
 */
public class UserData extends BaseModel {
    public String userID;

    /** The user's details (names, phone, e-mail) as the server's user info, in JSON. */
    public String info;
}
