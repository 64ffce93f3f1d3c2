package com.bradalia.luna.model.doorbell.settings;

/**
 * The settings of a Hydra doorbell.
 */
public class HydraSettings extends CommonDoorbellSettings {
}
