/*
 * Immutable snapshot of the basic access screen. Status gives the load phase, lockId is set from
 * Loading on, and the other fields stay null until they are all written together with Ready.
 */
package com.bradalia.luna.ui.accessControl

import com.bradalia.luna.accessControl.model.Schedule
import com.bradalia.luna.accessControl.model.UserProfile
import com.bradalia.luna.ui.accessControl.model.UserCredentialItem
import com.augustsdk.device.core.model.DeviceId
import com.augustsdk.foundation.model.UserId
import java.time.ZoneId
import com.bradalia.luna.accessControl.ViewState

data class BasicAccessControlViewState(
    override val status: Status,
    val lockId: DeviceId? = null,
    val lockName: String? = null,
    val userId: UserId? = null,
    val schedule: Schedule? = null,
    val timeZone: ZoneId? = null,
    val credentials: List<UserCredentialItem>? = null,
    val userProfile: UserProfile? = null,
) : ViewState {

    /**
     * Closed set of load phases. Each object overrides toString with a fixed name, so a printed
     * state shows just the phase.
     */
    sealed class Status {
        data object Initial : Status() {
            override fun toString() = "Initial"
        }

        data object Loading : Status() {
            override fun toString() = "Loading"
        }

        data object UserIsOwner : Status() {
            override fun toString() = "UserIsOwner"
        }

        data object Ready : Status() {
            override fun toString() = "Ready"
        }

        data object Failure : Status() {
            override fun toString() = "Failure"
        }
    }
}
