package com.bradalia.luna.alarms.data.dto

/** The kinds of credential a hub knows, with the name the server uses. */
enum class AlarmCredentialType(val value: String) {
    PinCode("pin"),
    KeyFob("keyfob"),
}
