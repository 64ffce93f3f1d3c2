package com.bradalia.luna.ui.accessControl.model

import com.augustsdk.device.communication.model.CredentialType
import com.bradalia.luna.accessControl.model.Schedule
import com.bradalia.luna.model.entrycode.EntryCodeState

/** One of the signed-in user's own credentials on a lock. */
data class UserCredentialItem(val type: CredentialType, val value: String?, val state: EntryCodeState?, val schedule: Schedule?)
