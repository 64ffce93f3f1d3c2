/*
 * Bus event tagged with an int type that IntDef restricts to invalidated (0) or sync completed
 * (1).
 */
package com.bradalia.luna.utils.busEvents;

import androidx.annotation.IntDef;

public class DatabaseEvent {
    @IntDef({Type.INVALIDATED, Type.SYNC_COMPLETED})
    public @interface Type {
        int INVALIDATED = 0;
        int SYNC_COMPLETED = 1;
    }

    @Type
    public int type;

    public DatabaseEvent(@Type int type) {
        this.type = type;
    }

    @Type
    public int getType() {
        return type;
    }
}
