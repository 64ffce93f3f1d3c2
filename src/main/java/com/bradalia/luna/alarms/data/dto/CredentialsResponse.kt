package com.bradalia.luna.alarms.data.dto

/** A user's credentials on a hub: codes (and key fobs) with the security areas they arm and disarm. */
data class CredentialsResponse(
    val credentialId: String = "",
    val userId: String = "",
    val deviceId: String = "",
    val isLocked: Boolean = false,
    val areas: List<String> = emptyList(),
    val credentialList: List<Credential> = emptyList(),
) {
    val codeId: String get() = credentialId

    fun codes(): List<String> = credentialList.map { it.code }

    data class Credential(val type: String = "", val code: String = "")
}
