package com.bradalia.luna.orchestra.v1.data

/** What the user answers to an access request: approve (with the lock and its instructions), deny or revoke. */
data class AccessRequestCommand(val command: String, val lockID: String? = null, val instructions: String? = null)

/** A lock's instructions for a service provider. */
data class Description(val text: String)
