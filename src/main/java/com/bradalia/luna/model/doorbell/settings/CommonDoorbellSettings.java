package com.bradalia.luna.model.doorbell.settings;

/**
 * The settings every doorbell model has, as the server keeps them under "settings".
 */
public class CommonDoorbellSettings {
}
