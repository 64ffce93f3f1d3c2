package com.bradalia.luna.accessControl.model

import com.augustsdk.device.communication.model.CredentialType

/** A user's credential on a lock: for a PIN, its digits and the lock slot it goes to. */
data class Credential(val value: String?, val slot: Int, val type: CredentialType)
