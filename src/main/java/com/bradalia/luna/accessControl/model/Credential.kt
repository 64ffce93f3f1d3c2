package com.bradalia.luna.accessControl.model

import com.augustsdk.device.communication.model.CredentialType
import com.augustsdk.device.core.model.DeviceId
import com.augustsdk.foundation.model.UserId
import com.bradalia.luna.model.entrycode.EntryCodeState

/**
 * A user's credential on a lock: for a PIN, its digits and the lock slot it goes to; a credential
 * read from the server also names its holder, lock, state and schedule.
 */
data class Credential(
    val value: String?,
    val slot: Int,
    val type: CredentialType,
    val userId: UserId? = null,
    val deviceId: DeviceId? = null,
    val state: EntryCodeState? = null,
    val schedule: Schedule? = null,
    val holderName: String? = null,
) {
    /** The kind as the server names it. */
    data class Details(val type: String)

    val details get() = Details(type.name)
}

fun Credential.credentialType() = type

fun String.toCredentialType() = CredentialType.valueOf(this)
