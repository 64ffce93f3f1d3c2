/*
 * Holds one immutable snapshot of owner access-control state: a Status, required by
 * ViewStateWithStatus, plus optional user lists, a lock id and two flags. Unset lists and the lock
 * id default to null, and the flags default to false.
 */
package com.bradalia.luna.ui.accessControl

import com.bradalia.luna.ui.accessControl.model.UserItem
import com.augustsdk.device.core.model.DeviceId
import com.bradalia.luna.accessControl.ErrorType
import com.bradalia.luna.accessControl.ViewStateWithStatus

data class OwnerAccessControlViewState(
  override val status: Status,
  val appUsers: List<UserItem>? = null,
  val lockId: DeviceId? = null,
  val entryCodeItems: List<UserItem>? = null,
  val fingerprintItems: List<UserItem>? = null,
  val isWiFiSupported: Boolean = false,
  val allUsersHaveEntryCode: Boolean = false
) : ViewStateWithStatus {

  /**
   * Status is sealed, so a when over it must cover all seven cases. Only Failure carries data, its
   * ErrorType.
   */
  sealed class Status {
    data object Initial : Status()
    data object Loading : Status()
    data object Connecting : Status()
    data class Failure(val error: ErrorType) : Status()
    data object Ready : Status()
    data object ReadyToAddNewCredential : Status()
    data object UserIsBasic : Status()
  }
}
