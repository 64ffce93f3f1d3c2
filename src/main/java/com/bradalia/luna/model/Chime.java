package com.bradalia.luna.model;

import com.bradalia.luna.model.intermediary.ChimeData;
import com.google.gson.annotations.SerializedName;

/**
 * A chime paired with a doorbell.
 */
public class Chime {
    @SerializedName("chimeID")
    public String chimeID;

    public String doorbellID;

    public String name;

    public Chime() {
    }

    public Chime(ChimeData data) {
        chimeID = data.chimeID;
        doorbellID = data.doorbellID;
    }

    public String getID() {
        return chimeID;
    }

    public String getDoorbellID() {
        return doorbellID;
    }

    public void setDoorbellID(String doorbellID) {
        this.doorbellID = doorbellID;
    }
}
