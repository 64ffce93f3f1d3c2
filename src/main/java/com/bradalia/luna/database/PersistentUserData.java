/*
 * Keeps one per-user setting, whether auto-unlock is in use, in a row keyed by userID.
 * getPersistentUserData returns null when no row matches, and the setter changes only the
 * in-memory field until the model is saved.
 */
package com.bradalia.luna.database;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class PersistentUserData extends BaseModel {
    public String userID;

    public boolean useAutoUnlock;

    public PersistentUserData() {}

    public PersistentUserData(String userID) {
        this.userID = userID;
    }

    public static PersistentUserData getPersistentUserData(String id) {
        return SQLite.select()
            .from(PersistentUserData.class)
            .where(PersistentUserData_Table.userID.eq(id))
            .querySingle();
    }

    public boolean isUsingAutoUnlock() {
        return useAutoUnlock;
    }

    public void setUseAutoUnlock(boolean useAutoUnlock) {
        this.useAutoUnlock = useAutoUnlock;
    }
}
