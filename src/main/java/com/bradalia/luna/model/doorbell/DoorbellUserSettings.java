package com.bradalia.luna.model.doorbell;

/**
 * The settings of a doorbell that belong to the signed-in user.
 */
public class DoorbellUserSettings {
    public boolean notify = true;
}
