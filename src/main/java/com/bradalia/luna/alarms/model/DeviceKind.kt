package com.bradalia.luna.alarms.model

/** The alarm system's devices, each by the letters its serial numbers start with. */
enum class DeviceKind(val value: String) {
    HUB("HUB"),
    KEYFOB("KF"),
}
