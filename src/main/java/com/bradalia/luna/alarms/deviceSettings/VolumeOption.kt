package com.bradalia.luna.alarms.deviceSettings

/** The hub's sounds whose volume can be set. */
enum class VolumeOption { SIREN, CHIME }
