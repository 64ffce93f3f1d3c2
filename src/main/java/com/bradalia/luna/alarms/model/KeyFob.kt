package com.bradalia.luna.alarms.model

/** A key fob on a hub, registered to a user's credentials: its serial and the security areas it arms and disarms. */
data class KeyFob(val serial: String = "", val hubId: String = "", val userId: String = "", val areas: List<String> = emptyList(), val credentialId: String = "") {
    /** The ids of the security areas it arms and disarms. */
    fun nameTags(): List<String> = areas

    /** The hub its credentials are on (a credential's deviceId). */
    fun deviceId(): String = hubId
}
