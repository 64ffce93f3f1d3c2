/*
 * Drives the access-control screen for one house. On creation it starts the access control
 * manager, chooses a current lock from the house's locks, and seeds the screen state. It then
 * follows the app's selected-device flow: each selection that belongs to this house moves the
 * state to Loading and launches an access request, whose result sets Owner, Basic or Failure.
 * Screen input only changes the app's current device, so loading always runs through that flow.
 * Every state write is a compare-and-set loop, so one writer's copy never silently overwrites
 * another's.
 */
package com.bradalia.luna.ui.accessControl

import androidx.compose.runtime.Stable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bradalia.luna.accessControl.exception.AccessControlException
import com.bradalia.luna.model.User
import com.bradalia.luna.model.getDeviceId
import com.augustsdk.device.core.model.DeviceId
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import com.bradalia.luna.accessControl.AccessControlManager
import com.bradalia.luna.accessControl.AccessType
import com.bradalia.luna.accessControl.AppStateProvider
import com.bradalia.luna.accessControl.Formatters
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.accessControl.UserAccess
import com.bradalia.luna.accessControl.UserStateProvider
import com.bradalia.luna.accessControl.asLogger
import com.bradalia.luna.accessControl.injector
import com.bradalia.luna.accessControl.logStateChanges

@Stable
class AccessControlViewModel @AssistedInject constructor(
    @Assisted val houseId: String,
    houseRepository: HouseRepository,
    private val accessControlManager: AccessControlManager,
    private val userStateProvider: UserStateProvider,
    private val appStateProvider: AppStateProvider,
    private val formatters: Formatters
) : ViewModel() {
    /**
     * Supplies the house id at creation time; Factory below calls create with its own houseId.
     */
    @com.bradalia.luna.ui.accessControl.AssistedFactory
    interface AssistedFactory {
        fun create(houseId: String): AccessControlViewModel
    }

    /**
     * Assigned once in init, after the starting lock is known.
     */
    private val stateFlow: MutableStateFlow<AccessControlViewState>

    init {
        // Started before the selected-device collector launches, because that collector can
        // trigger requestAccess.
        accessControlManager.start()

        val currentLockFlow = appStateProvider.deviceIdFlow()
        val house = houseRepository.getHouse(houseId)
        // An unknown house yields an empty lock list.
        val locks = house?.houseLocks() ?: emptyList()

        // Falls back to the house's first lock and also publishes it as the app's current device.
        // It needs a non-empty lock list, because first() throws otherwise.
        fun pickALock(): DeviceId {
            val lock = locks.first()
            val deviceId = lock.getDeviceId()
            setCurrentDevice(deviceId)
            return deviceId
        }

        // The app's selected device is kept only if its id matches one of this house's locks. A
        // null selection, or a lock from another house, falls back to pickALock().
        val currentLockId = currentLockFlow.value?.let {
            when (it.id in locks.map { it.id }) {
                true -> it
                false -> pickALock()
            }
        } ?: pickALock()

        val ownerId = User.currentUser()
        val isOwner = ownerId.ownsLock(currentLockId.id)
        // For example, owning only the second of two locks gives ownsCurrentDevice false on the
        // first lock but ownsAnyDevice true.
        val ownsAnyDevice = locks.any { ownerId.ownsLock(it.id) }
        stateFlow = MutableStateFlow(
            AccessControlViewState(
                status = AccessControlViewState.Status.Initial,
                locks = locks,
                currentLockId = currentLockId,
                ownsCurrentDevice = isOwner,
                ownsAnyDevice = ownsAnyDevice
            )
        )

        logStateChanges(stateFlow, logger)

        // Only react to selected locks that belong to this house.
        currentLockFlow
            .filterNotNull()
            .filter { lockId -> locks.any { it.id == lockId.id } }
            .onEach { lockId -> updateState(lockId) }
            .launchIn(viewModelScope)
    }

    /**
     * Read-only view of the state for the screen.
     */
    fun getStateFlow(): StateFlow<AccessControlViewState> = stateFlow

    /** A lock chosen on the screen becomes the app's current device, which loads its access. */
    fun onInput(lockId: DeviceId) = setCurrentDevice(lockId)

    private fun setCurrentDevice(deviceId: DeviceId) =
        appStateProvider.setCurrentDevice(deviceId)

    /**
     * Moves the state to Loading for lockId and starts the request. If a request is already
     * Loading, the call returns without recording lockId, so a selection made mid-request is
     * dropped. The loop rereads and recopies whenever compareAndSet fails because another write
     * landed in between.
     */
    private fun updateState(lockId: DeviceId) {
        do {
            val currentValue = stateFlow.value
            if (currentValue.status == AccessControlViewState.Status.Loading) {
                return@updateState
            }

            // Ownership is checked again for the new lock rather than reused from init.
            val isNowOwnerOfLock = User.currentUser().ownsLock(lockId.id)
            val updateValue = currentValue.copy(
                status = AccessControlViewState.Status.Loading,
                currentLockId = lockId,
                ownsCurrentDevice = isNowOwnerOfLock
            )
        } while (!stateFlow.compareAndSet(currentValue, updateValue))

        // Request access in the background.
        viewModelScope.launch {
            // Read before the request so the returned list can be matched to this user.
            val currentUserId = userStateProvider.userId()

            val result = accessControlManager.requestAccess(
                deviceId = lockId,
                excludeLocalDevicesOnFailure = false
            )

            if (result.isSuccess) {
                val userAccessedList = result.getOrNull()!!
                // Only a Granted entry for this user counts; a missing entry or any other variant
                // for the user leads to Failure.
                val currentUsersAccess =
                    userAccessedList.firstOrNull { it.userId == currentUserId } as? UserAccess.Granted

                if (currentUsersAccess == null) {
                    // Neither an owner nor a basic user of this lock.
                    do {
                        val originalValue = stateFlow.value
                        val newValue = originalValue.copy(status = AccessControlViewState.Status.Failure)
                    } while (!stateFlow.compareAndSet(originalValue, newValue))
                    return@launch
                }

                // The final status comes from the access type returned by the manager, not from
                // the ownsCurrentDevice flag set earlier.
                when (currentUsersAccess.accessType) {
                    AccessType.Basic -> do {
                        val originalValue = stateFlow.value
                        val newValue = originalValue.copy(status = AccessControlViewState.Status.Basic)
                    } while (!stateFlow.compareAndSet(originalValue, newValue))

                    AccessType.Owner -> do {
                        val originalValue = stateFlow.value
                        val newValue = originalValue.copy(status = AccessControlViewState.Status.Owner)
                    } while (!stateFlow.compareAndSet(originalValue, newValue))
                }

            } else {
                // Error state...
                val error = result.exceptionOrNull() as AccessControlException?

                do {
                    // Any request error ends in Failure, leaving the lock and ownership fields as
                    // updateState set them.
                    val originalValue = stateFlow.value
                    val newValue = originalValue.copy(status = AccessControlViewState.Status.Failure)
                } while (!stateFlow.compareAndSet(originalValue, newValue))
            }
        }
    }

    /**
     * Ignores key, modelClass and the saved-state handle. It always builds a model for its houseId
     * and casts it, unchecked, to T.
     */
    class Factory(
        private val houseId: String,
        private val assistedFactory: AssistedFactory = injector().accessControlViewModelFactory(),
        savedStateRegistryOwner: SavedStateRegistryOwner,
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs = null) {

        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            assistedFactory.create(houseId) as T
    }

    companion object {
        private val logger = "AccessControlViewModel".asLogger
    }
}
