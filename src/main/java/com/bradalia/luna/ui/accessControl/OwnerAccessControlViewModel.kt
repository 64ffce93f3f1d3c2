/*
 * Builds and publishes the state of an owner's access-control screen for one house, drawing on the
 * access manager, device data, the current user and formatters. The UI reads a single StateFlow.
 * loadUsers fills it with app users, PIN items and fingerprint items and gates on the caller's
 * access level. checkDeviceConnection moves status through Connecting to ReadyToAddNewCredential
 * or Failure, and clearError resets status to Ready. Instances come from Factory, which passes
 * only houseId to an injected AssistedFactory.
 */
package com.bradalia.luna.ui.accessControl

import androidx.collection.ArraySet
import androidx.compose.runtime.Stable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bradalia.luna.accessControl.model.Credential
import com.bradalia.luna.accessControl.model.credentialType
import com.bradalia.luna.accessControl.model.toCredentialType
import com.bradalia.luna.ui.accessControl.OwnerAccessControlViewState.Status
import com.bradalia.luna.ui.accessControl.model.UserItem
import com.augustsdk.device.communication.model.CredentialType
import com.augustsdk.device.core.model.DeviceId
import com.augustsdk.foundation.model.UserId
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.bradalia.luna.accessControl.AccessControlError
import com.bradalia.luna.accessControl.AccessControlManager
import com.bradalia.luna.accessControl.AccessType
import com.bradalia.luna.accessControl.AccessMethod
import com.bradalia.luna.accessControl.ConnectionType
import com.bradalia.luna.accessControl.CredentialOperation
import com.bradalia.luna.accessControl.DeviceConnectionService
import com.bradalia.luna.accessControl.DeviceDataProvider
import com.bradalia.luna.accessControl.Formatters
import com.bradalia.luna.accessControl.LockUser
import com.bradalia.luna.accessControl.UserStateProvider
import com.bradalia.luna.accessControl.appComponent
import com.bradalia.luna.accessControl.createLogger
import com.bradalia.luna.accessControl.getCredentialCapabilities
import com.bradalia.luna.accessControl.getDevice
import com.bradalia.luna.accessControl.logStateChanges
import com.bradalia.luna.accessControl.success
import com.bradalia.luna.accessControl.toCredentialUserItem
import com.bradalia.luna.accessControl.toCredentials
import com.bradalia.luna.accessControl.toUserItem
import com.bradalia.luna.accessControl.zoneId

/**
 * Keeps all screen state in one MutableStateFlow. Each public method rewrites it with update and
 * copy, so fields a method does not set keep their last values.
 */
@Stable
class OwnerAccessControlViewModel(
    private val houseId: String,
    private val accessControlManager: AccessControlManager,
    private val deviceDataProvider: DeviceDataProvider,
    private val deviceConnectionService: DeviceConnectionService,
    private val userStateProvider: UserStateProvider,
    private val formatters: Formatters
) : ViewModel() {

    /**
     * Starts at Status.Initial. The first loadUsers marks Loading only if its lockId differs from
     * the one held in this state.
     */
    private val viewState = MutableStateFlow(
        OwnerAccessControlViewState(status = Status.Initial)
    )

    init {
        logStateChanges(viewState, logger)
    }

    /**
     * Exposes the mutable flow as a read-only StateFlow, so callers cannot emit into it through
     * this type.
     */
    fun getViewState(): StateFlow<OwnerAccessControlViewState> = viewState

    /**
     * Sets Ready whatever the current status is. The lists from the last successful load stay as
     * they are.
     */
    fun clearError() {
        viewState.update {
            it.copy(status = Status.Ready)
        }
    }

    /**
     * Connects to the lock when the given access type needs a credential check before a new
     * credential is added, then reports whether adding may go on.
     */
    fun checkDeviceConnection(lockId: DeviceId, accessType: AccessMethod, operation: CredentialOperation) {
        // Runs in viewModelScope, so the connect attempt is cancelled when the view model is
        // cleared.
        viewModelScope.launch {

            // Only ENTRY_CODE maps to a credential type. Every other AccessMethod skips the
            // connection and goes straight to ReadyToAddNewCredential.
            val credentialType = when (accessType) {
                AccessMethod.ENTRY_CODE -> CredentialType.Pin
                else -> null
            }

            if (credentialType != null) {
                viewState.update {
                    it.copy(status = Status.Connecting)
                }

                val result = accessControlManager.connectDevice(lockId, credentialType, operation)
                if (result.isFailure) {
                    viewState.update {
                        it.copy(
                            status = Status.Failure(
                                error = AccessControlError.UNABLE_TO_CONNECT_DEVICE
                            )
                        )
                    }
                    // Returning here keeps the Failure status from being overwritten by the ready
                    // update below.
                    return@launch
                }
            }

            viewState.update {
                it.copy(status = Status.ReadyToAddNewCredential)
            }
        }
    }

    fun loadUsers(lockId: DeviceId) {
        // update is inline, so the return inside its lambda exits loadUsers itself, and no second
        // coroutine starts while one is Loading. With the same lockId and no load running, the
        // state is left as it is and the reload runs without showing Loading.
        viewState.update { currentState ->
            when {
                // A load is already running
                currentState.status == Status.Loading -> return
                viewState.value.lockId != lockId -> {
                    currentState.copy(status = Status.Loading, lockId = lockId)
                }

                else -> currentState
            }
        }

        viewModelScope.launch {

            val userId = userStateProvider.currentUserId()
            // Reads users with fetchFromServer = false. Any failure ends the load with
            // UNABLE_TO_LOAD_USER.
            val usersResponse = accessControlManager.getUsers(lockId, fetchFromServer = false)

            // Check if any issues
            if (!usersResponse.isSuccess) {
                viewState.update {
                    it.copy(
                        status = Status.Failure(error = AccessControlError.UNABLE_TO_LOAD_USER)
                    )
                }
                return@launch
            }

            // Check if user has permissions to manage PIN codes
            val currentUser = usersResponse.value.firstOrNull { it.userId == userId } as? LockUser.Member
            if (currentUser == null) {
                viewState.update {
                    it.copy(
                        status = Status.Failure(error = AccessControlError.UNABLE_TO_LOAD_USER)
                    )
                }
                return@launch
            }

            // Basic users stop at UserIsBasic, before any capability or credential request.
            when (currentUser.accessLevel) {
                AccessType.Basic -> {
                    viewState.update {
                        it.copy(status = Status.UserIsBasic)
                    }
                    return@launch
                }

                AccessType.Owner -> {
                    // Owners go on to load the credentials
                }
            }

            // commandSet is keyed by CredentialType, and each value carries connectionTypes. When
            // it is empty, credentials stay null and no credential fetch or sync happens.
            val commandSet = accessControlManager.getCredentialCapabilities(lockId)

            var credentials: List<Credential>? = null
            if (commandSet.isNotEmpty()) {

                var credentialsResponse = accessControlManager.getCredentials(lockId)

                if (credentialsResponse.isSuccess) {
                    // Keeps only credentials whose type is a key of commandSet. If only Pin is
                    // present, fingerprint credentials are dropped here.
                    credentialsResponse = success(
                        credentialsResponse.value.toCredentials()
                            .filter { credential ->
                                commandSet.containsKey(credential.credentialType())
                            }
                    )
                }

                // This is a fatal error.
                if (!credentialsResponse.isSuccess) {
                    viewState.update {
                        it.copy(
                            status = Status.Failure(
                                error = AccessControlError.UNABLE_TO_LOAD_CREDENTIALS
                            )
                        )
                    }
                    return@launch
                }

                credentials = credentialsResponse.value

                logger.info("Requesting lock users sync...")
                // The sync result is not checked, so the state below becomes Ready whatever the
                // sync returns.
                accessControlManager.syncUsers(lockId, startSync = true, force = true)
            }

            // Falls back to the system zone when the device gives none. The single now is shared
            // by every item built below.
            val timeZone: ZoneId = deviceDataProvider.getDevice(lockId).zoneId() ?: ZoneId.systemDefault()
            val now = LocalDateTime.now(timeZone)
            val usersFromSdk = usersResponse.value

            // Collects the owner ids once, as an ArraySet, and passes them to every user and
            // credential item.
            val ownerUserIds = usersFromSdk
                .filterIsInstance<LockUser.Member>()
                .filter { it.accessLevel == AccessType.Owner }
                .fold(ArraySet<UserId>()) { acc, user ->
                    acc.add(user.userId)
                    acc
                }

            // Descending on a boolean puts true first, so the current user comes first. The
            // ascending isPrimaryUser check then puts non-primary before primary. Ties fall to id,
            // sortKey and the default comparator.
            val appUserItems = usersFromSdk
                .map { user ->
                    user.toUserItem(
                        houseId = houseId,
                        owners = ownerUserIds,
                        now = now,
                        formatters = formatters,
                    )
                }
                .sortedWith(
                    compareByDescending<UserItem> { it.userId == userId }
                        .thenBy { it.isPrimaryUser == true } // isPrimaryUser may be null
                        .thenBy { it.id }
                        .thenBy { it.sortKey }
                        .then(UserItem.defaultComparator())
                )

            // Map of members by userId used to attach users to credentials. associateBy keeps the
            // last member for a repeated id.
            val users = usersResponse.value
                .filterIsInstance<LockUser.Member>()
                .associateBy { it.userId }

            // Empty when credentials were never loaded (empty commandSet) or none survived the
            // filter.
            val entryCodeUsers = when {
                credentials.isNullOrEmpty() -> {
                    emptyList()
                }

                else -> {
                    credentials.filter {
                        it.details.type.toCredentialType() == CredentialType.Pin
                    }.map { credential ->
                        credential.toCredentialUserItem(
                            users = users,
                            houseId = houseId,
                            now = now,
                            formatters = formatters,
                            owners = ownerUserIds
                        )
                    }.sortedWith(
                        compareBy<UserItem> { it.userId != userId }
                            .thenBy { it.isPrimaryUser == true } // isPrimaryUser may be null
                            .then(UserItem.defaultComparator())
                    )
                }
            }

            // Built the same way as the PIN items, but for Fingerprint credentials.
            val fingerprints = when {
                credentials.isNullOrEmpty() -> {
                    emptyList()
                }

                else -> {
                    credentials.filter {
                        it.details.type.toCredentialType() == CredentialType.Fingerprint
                    }.map { credential ->
                        credential.toCredentialUserItem(
                            users = users,
                            houseId = houseId,
                            now = now,
                            formatters = formatters,
                            owners = ownerUserIds
                        )
                    }.sortedWith(
                        compareBy<UserItem> { it.userId != userId }
                            .thenBy { it.isPrimaryUser == true } // isPrimaryUser may be null
                            .then(UserItem.defaultComparator())
                    )
                }
            }

            // entryCodeItems and fingerprintItems become null, rather than empty lists, when
            // commandSet lacks their type. allUsersHaveEntryCode requires every distinct user
            // among app users and fingerprint items to own a PIN item. Example: app users A and B,
            // a fingerprint for C and PINs for A and B give false, because of C. With no users at
            // all, all() returns true. isWiFiSupported is true if any capability lists WIFI, and
            // false for an empty commandSet.
            viewState.update {
                it.copy(
                    status = Status.Ready,
                    appUsers = appUserItems,
                    entryCodeItems = when {
                        // The option to manage entry code PINs is only supported if the lock has manage PIN permissions
                        commandSet.containsKey(CredentialType.Pin) -> entryCodeUsers
                        else -> null
                    },
                    fingerprintItems = when {
                        // The option to manage fingerprints PINs is only supported if the lock has manage PIN permissions
                        commandSet.containsKey(CredentialType.Fingerprint) -> fingerprints
                        else -> null
                    },
                    allUsersHaveEntryCode = entryCodeUsers.map { user -> user.userId }.toSet()
                        .let { entryCodeUserIds ->
                            (appUserItems + fingerprints)
                                .distinctBy { user -> user.userId }
                                .all { user -> entryCodeUserIds.contains(user.userId) }
                        },
                    isWiFiSupported =
                    commandSet.any { (_, capabilities) ->
                        capabilities.connectionTypes.contains(ConnectionType.WIFI)
                    }
                )
            }
        }
    }

    /**
     * Given a houseId, create2 returns the view model.
     */
    interface AssistedFactory {
        fun create2(houseId: String): OwnerAccessControlViewModel
    }

    /**
     * When no assistedFactory is passed, the default calls appComponent() as each Factory is
     * constructed. The null default arguments go to AbstractSavedStateViewModelFactory.
     */
    class Factory(
        private val houseId: String,
        private val assistedFactory: AssistedFactory = appComponent().ownerAccessControlViewModelFactory(),
        savedStateRegistryOwner: SavedStateRegistryOwner
    ) : AbstractSavedStateViewModelFactory(
        savedStateRegistryOwner,
        null
    ) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Ignores key, modelClass and handle. Each call returns a new view model for houseId,
            // cast unchecked to T.
            return assistedFactory.create2(houseId) as T
        }
    }

    companion object {
        /**
         * A single logger shared by all instances, also passed to logStateChanges in init.
         */
        private val logger = createLogger("OwnerAccessControlViewModel")
    }
}
