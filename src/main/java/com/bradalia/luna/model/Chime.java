/*
 * Carries a chime's id, doorbell, name and serial. getFromDB finds the ChimeData row by chimeID
 * and copies it into a new object, which is not tied to the row, so the setters change only this
 * object.
 */
package com.bradalia.luna.model;

import com.bradalia.luna.model.intermediary.ChimeData;
import com.bradalia.luna.model.intermediary.ChimeData_Table;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * A chime paired with a doorbell.
 */
public class Chime {
    /**
     * The explicit name is the same as the field name, so renaming the field keeps the JSON key
     * chimeID.
     */
    @SerializedName("chimeID")
    public String chimeID;

    public String doorbellID;

    public String name;

    public String serialNumber;

    public Chime() {
    }

    public Chime(ChimeData data) {
        chimeID = data.chimeID;
        doorbellID = data.doorbellID;
        name = data.name;
        serialNumber = data.serialNumber;
    }

    /** The stored chime with this id, or null. */
    public static Chime getFromDB(String id) {
        ChimeData data = SQLite.select().from(ChimeData.class).where(ChimeData_Table.chimeID.eq(id)).querySingle();
        return data == null ? null : new Chime(data);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial() {
        return serialNumber;
    }
}
