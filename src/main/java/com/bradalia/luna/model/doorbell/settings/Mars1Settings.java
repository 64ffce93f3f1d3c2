package com.bradalia.luna.model.doorbell.settings;

/**
 * The settings of a Mars1 doorbell.
 */
public class Mars1Settings extends CommonDoorbellSettings {
}
