/*
 * Immutable screen state for creating an entry code: a status exposed through HasStatus, plus an
 * optional credential and PIN-length capability, both null until supplied.
 */
package com.bradalia.luna.ui.accessControl.createEntryCode

import com.bradalia.luna.accessControl.model.Credential
import com.augustsdk.device.core.model.Capability
import com.bradalia.luna.accessControl.HasStatus
import com.bradalia.luna.accessControl.UiError

data class AccessControlCreateEntryCodeViewState(
    override val status: Status,
    val credential: Credential? = null,
    val pinLength: Capability.PinLength? = null,
): HasStatus {
    sealed interface Status {
        data object Initial: Status
        data object Loading: Status
        data object Ready: Status
        data object Complete: Status
        /**
         * Only Failure carries data, its UiError; the other states are singleton objects.
         */
        data class Failure(val error: UiError): Status
    }
}
