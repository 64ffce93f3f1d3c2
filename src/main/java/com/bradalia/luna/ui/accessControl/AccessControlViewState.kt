/*
 * Immutable snapshot of the access-control screen: the house's locks, the selected lock with
 * ownership flags, and a status moving from Initial through Loading to Owner, Basic or Failure.
 */
package com.bradalia.luna.ui.accessControl

import com.bradalia.luna.model.Lock
import com.augustsdk.device.core.model.DeviceId
import com.bradalia.luna.accessControl.ViewState

data class AccessControlViewState(
    override val status: Status,
    val locks: List<Lock>,
    val currentLockId: DeviceId,
    val ownsCurrentDevice: Boolean,
    val ownsAnyDevice: Boolean
) : ViewState {
    sealed class Status {
        data object Initial : Status()
        data object Loading : Status()
        data object Owner : Status()
        data object Basic : Status()
        data object Failure : Status()
    }
}
