package com.bradalia.luna.model.intermediary;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Cached row of one chime, keyed by chimeID, linked to its doorbell by doorbellID.
 */
public class ChimeData extends BaseModel {
    public String chimeID;

    public String doorbellID;

    public String name;

    public String serialNumber;

    public ChimeData() {
    }

    public ChimeData(com.bradalia.luna.model.Chime chime) {
        chimeID = chime.getID();
        doorbellID = chime.getDoorbellID();
        name = chime.getName();
        serialNumber = chime.getSerial();
    }
}
