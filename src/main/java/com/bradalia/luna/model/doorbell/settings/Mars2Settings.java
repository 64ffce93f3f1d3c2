package com.bradalia.luna.model.doorbell.settings;

/**
 * The settings of a Mars2 doorbell.
 */
public class Mars2Settings extends CommonDoorbellSettings {
}
