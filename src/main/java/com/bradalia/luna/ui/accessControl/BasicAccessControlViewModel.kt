/*
 * Loads what a basic (non-owner) member of a lock can see about their own access, and publishes it
 * as one state flow for the UI. loadData marks the screen Loading for a new lock. It then fetches
 * the current user, the lock, the lock's access list and, for basic members only, that user's
 * access detail. A missing piece ends in Failure, an owner ends in UserIsOwner, and a full set is
 * written as Ready.
 */
package com.bradalia.luna.ui.accessControl

import androidx.compose.runtime.Stable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bradalia.luna.ui.accessControl.BasicAccessControlViewState.Status.Failure
import com.bradalia.luna.ui.accessControl.BasicAccessControlViewState.Status.UserIsOwner
import com.augustsdk.device.core.model.DeviceId
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.bradalia.luna.accessControl.AccessControlManager
import com.bradalia.luna.accessControl.AccessType
import com.bradalia.luna.accessControl.DeviceDataProvider
import com.bradalia.luna.accessControl.Formatters
import com.bradalia.luna.accessControl.Injection
import com.bradalia.luna.accessControl.AccessLoggerFactory
import com.bradalia.luna.accessControl.UserAccess
import com.bradalia.luna.accessControl.UserStateProvider
import com.bradalia.luna.accessControl.attach
import com.bradalia.luna.accessControl.toCredentials
import com.bradalia.luna.accessControl.toItem
import com.bradalia.luna.accessControl.toLockInfo
import com.bradalia.luna.accessControl.toUserProfile

@Stable
class BasicAccessControlViewModel(
    private val houseId: String,
    private val accessControlManager: AccessControlManager,
    private val userStateProvider: UserStateProvider,
    private val deviceDataProvider: DeviceDataProvider,
    private val formatters: Formatters,
) : ViewModel() {

    private val mutableState =
        MutableStateFlow(BasicAccessControlViewState(status = BasicAccessControlViewState.Status.Initial))
    /**
     * Exposes the same flow under the read-only type, so callers cannot write to it.
     */
    val state: StateFlow<BasicAccessControlViewState>
        get() = mutableState

    init {
        attach(mutableState, logger)
    }

    /**
     * Returns at once, without launching anything, while any load is in progress, so overlapping
     * calls are dropped rather than queued.
     */
    fun loadData(lockId: DeviceId) {
        mutableState.update { currentState ->
            if (currentState.status == BasicAccessControlViewState.Status.Loading) return
            // Only a different lock switches the screen to the loading state
            if (mutableState.value.lockId != lockId) {
                currentState.copy(status = BasicAccessControlViewState.Status.Loading, lockId = lockId)
            } else currentState
        }

        // For the same lock, the previous fields stay visible while this refresh runs, and the
        // Ready write below replaces them.
        viewModelScope.launch {
            val userId = userStateProvider.currentUserId()
            val lockInfo =
                deviceDataProvider.getLock(lockId)?.toLockInfo()
                    ?: return@launch mutableState.update { it.copy(status = Failure) }

            val accessResult = accessControlManager.getLockAccess(lockId, false)
            if (!accessResult.isSuccess) {
                return@launch mutableState.update { it.copy(status = Failure) }
            }
            // Only a Member entry for the current user counts; a missing entry or any other
            // UserAccess subtype ends in Failure.
            val access = accessResult.value.firstOrNull { it.userId == userId } as? UserAccess.Member
                ?: return@launch mutableState.update { it.copy(status = Failure) }

            // Owners go to UserIsOwner without loading any detail; only Basic members fetch their
            // own access detail.
            val accessDetailResult = when (access.role) {
                AccessType.Basic -> accessControlManager.getUserAccessDetail(lockId, userId)
                AccessType.Owner -> return@launch mutableState.update { it.copy(status = UserIsOwner) }
            }
            if (!accessDetailResult.isSuccess) {
                return@launch mutableState.update { it.copy(status = Failure) }
            }
            val userCredentials = accessDetailResult.value.toCredentials().map {
                it.toItem()
            }

            // Replaces the profile's displayName with the formatted one, or with null when the
            // member has none.
            val userProfile = access.toUserProfile(formatters).copy(
                displayName = access.displayName?.let { formatters.formatDisplayName(it) }
            )
            // Falls back to the device's zone when the lock reports none, so timeZone is never
            // null once the state is Ready.
            val timeZone = lockInfo.timeZone ?: ZoneId.systemDefault()
            // Compare-and-set loop. If another call switched to a different lock meanwhile, this
            // stale result is dropped. If another write changed the state between the read and the
            // set, the copy is rebuilt from the newer value and retried.
            while (true) {
                val state = mutableState.value
                if (state.lockId != lockId) return@launch
                val updatedState = state.copy(
                    status = BasicAccessControlViewState.Status.Ready,
                    lockId = lockId,
                    lockName = lockInfo.name,
                    userId = userId,
                    schedule = access.schedule,
                    timeZone = timeZone,
                    credentials = userCredentials,
                    userProfile = userProfile
                )
                if (mutableState.compareAndSet(state, updatedState)) {
                    break
                }
            }
        }
    }

    companion object {

        /**
         * The companion is initialized before any instance, so init always has this logger.
         */
        private val logger = AccessLoggerFactory.create("BasicAccessControlViewModel")
    }

    interface AssistedFactory {
        fun create(houseId: String): BasicAccessControlViewModel
    }

    class Factory(
        private val houseId: String,
        private val assistedFactory: AssistedFactory = Injection.get().basicAccessControlFactory(),
        savedStateRegistryOwner: SavedStateRegistryOwner,
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

        /**
         * The cast is unchecked: a BasicAccessControlViewModel is returned whatever modelClass
         * asks for, so this factory must only be used for that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            assistedFactory.create(houseId) as T
    }
}
