/*
 * Drives the screen that creates a PIN entry code for one user on one device. On creation it reads
 * the device's pin-length capability and asks AccessControlManager to allocate a PIN credential.
 * It then publishes Ready with both values, or a Failure, through one StateFlow. saveEntryCode
 * builds on that allocated credential: it checks the device is reachable, puts the typed code into
 * the credential and saves it with the user's schedule, ending in Complete or a Failure. Factory
 * builds one view model per UserItem.
 */
package com.bradalia.luna.ui.accessControl.createEntryCode

import androidx.compose.runtime.Stable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bradalia.luna.accessControl.exception.AccessControlException
import com.bradalia.luna.accessControl.model.Credential
import com.bradalia.luna.ui.accessControl.model.UserItem
import com.augustsdk.device.communication.exception.DeviceConnectionException
import com.augustsdk.device.communication.model.CredentialType
import com.augustsdk.device.core.model.Capability
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.bradalia.luna.Injector
import com.bradalia.luna.accessControl.AccessControlError
import com.bradalia.luna.accessControl.AccessControlManager
import com.bradalia.luna.accessControl.BleConnector
import com.bradalia.luna.accessControl.ComponentKey
import com.bradalia.luna.accessControl.ConnectionType
import com.bradalia.luna.accessControl.DeviceConnectionService
import com.bradalia.luna.accessControl.DeviceDataProvider
import com.bradalia.luna.accessControl.createLogger
import com.bradalia.luna.accessControl.getDevice
import com.bradalia.luna.accessControl.logStateChanges
import com.bradalia.luna.utils.Outcome

/**
 * Constructor values stay fixed for the view model's lifetime, and all work runs in
 * viewModelScope, so pending coroutines are cancelled when the view model is cleared.
 */
@Stable
class AccessControlCreateEntryCodeViewModel(
    val userItem: UserItem,
    val accessControlManager: AccessControlManager,
    val deviceDataProvider: DeviceDataProvider,
    private val deviceConnectionService: DeviceConnectionService
) : ViewModel() {
    /**
     * Only status is set here, and later updates copy the current state, so fields not named in a
     * copy keep their previous values.
     */
    private val _state = MutableStateFlow(
        AccessControlCreateEntryCodeViewState(
            status = AccessControlCreateEntryCodeViewState.Status.Initial
        )
    )

    val state: StateFlow<AccessControlCreateEntryCodeViewState> = _state
        .asStateFlow()

    init {
        // Called before initialize, so logging is set up before initialize makes its first status
        // change.
        logStateChanges(this, state, logger)
        initialize()
    }

    private fun initialize() {
        // Runs once per instance, and saveEntryCode relies on the credential that this step
        // stores.
        viewModelScope.launch {
            // Fetch device
            val device = deviceDataProvider.getDevice(userItem.deviceId)
                .getCapability(Capability.PinLength::class.java)
                ?: run {
                    // A missing pin-length capability ends setup here, so no credential is
                    // allocated and the status never reaches Ready.
                    updateState { viewState ->
                        viewState.copy(
                            status = AccessControlCreateEntryCodeViewState.Status.Failure(
                                AccessControlError.UNABLE_TO_GET_DEVICE_CAPABILITIES
                            )
                        )
                    }
                    return@launch
                }

            // Assign new credential
            val credentialOutcome: Outcome<AccessControlException, Credential> = accessControlManager.allocateCredential(
                userItem.deviceId,
                userItem.userId,
                CredentialType.Pin
            )

            // The allocated credential and the pin length are stored in one update, so Ready
            // always arrives with both set.
            if (credentialOutcome.isSuccess) {
                updateState { viewState ->
                    viewState.copy(
                        status = AccessControlCreateEntryCodeViewState.Status.Ready,
                        credential = credentialOutcome.value,
                        pinLength = device
                    )
                }
            } else {
                // Allocation failure does not touch the credential field, so it keeps whatever
                // value the state already held.
                updateState { viewState ->
                    viewState.copy(
                        status = AccessControlCreateEntryCodeViewState.Status.Failure(
                            AccessControlError.UNABLE_TO_ALLOCATE_CREDENTIAL
                        )
                    )
                }
            }
        }
    }

    /**
     * entryCodeInput is used exactly as given, with no check here against the stored pinLength.
     */
    fun saveEntryCode(entryCodeInput: String) {
        viewModelScope.launch {
            // Loading is shown first because the connectivity check below may wait on a BLE
            // connection attempt.
            updateState { viewState ->
                viewState.copy(
                    status = AccessControlCreateEntryCodeViewState.Status.Loading
                )
            }

            // Any failure here ends the save before the credential is read or sent.
            val bleConnected: Boolean = checkBleConnection()

            if (bleConnected.not()) {
                updateState { viewState ->
                    viewState.copy(
                        status = AccessControlCreateEntryCodeViewState.Status.Failure(
                            AccessControlError.UNABLE_TO_CONNECT_DEVICE
                        )
                    )
                }
                return@launch
            }

            // Only the value is replaced; the other fields of the allocated credential are kept by
            // copy.
            val credential = state.value.credential?.copy(value = entryCodeInput)
            if (credential == null) {
                logger.e("Failed to save entry code. Credential is null in view state")
                updateState {
                    it.copy(status = AccessControlCreateEntryCodeViewState.Status.Failure(AccessControlError.UNABLE_TO_SAVE_ENTRY_CODE))
                }
                return@launch
            }
            // Save code to credential
            val credentialOutcome: Outcome<AccessControlException, Unit> =
                accessControlManager.saveCredential(
                    userItem.deviceId,
                    userItem.userId,
                    credential,
                    schedule = userItem.schedule
                )

            if (credentialOutcome.isSuccess) {
                updateState { viewState ->
                    viewState.copy(
                        status = AccessControlCreateEntryCodeViewState.Status.Complete
                    )
                }
            }

            // Failed to save the entry code to the credential
            if (credentialOutcome.isFailure) {
                // The error is logged at debug level before it is mapped to a view-state error.
                val error = credentialOutcome.error
                logger.d(error, "Failed to save entry code")

                // Only the exact status CODE_ALREADY_EXISTS gets its own error. Any other status,
                // including null, maps to UNABLE_TO_SAVE_ENTRY_CODE.
                if (error.status == "CODE_ALREADY_EXISTS") {
                    updateState { viewState ->
                        viewState.copy(
                            status = AccessControlCreateEntryCodeViewState.Status.Failure(
                                AccessControlError.ENTRY_CODE_ALREADY_EXIST
                            )
                        )
                    }
                } else {
                    updateState { viewState ->
                        viewState.copy(
                            status = AccessControlCreateEntryCodeViewState.Status.Failure(
                                AccessControlError.UNABLE_TO_SAVE_ENTRY_CODE
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Every state change in this class goes through here; MutableStateFlow.update applies block
     * atomically, retrying it if another change lands in between.
     */
    private fun updateState(block: (AccessControlCreateEntryCodeViewState) -> AccessControlCreateEntryCodeViewState) {
        _state.update(block)
    }

    // this method checks if the device has wifi or not. if the device does not have wi-fi feature then it will check if
    // ble is connected or not and based it on will decide if ble credential can be pushed or not
    private suspend fun checkBleConnection(): Boolean {
        val results =
            accessControlManager.getDeviceConnectivity(userItem.deviceId)
        if (results.isNotEmpty()) {
            // One entry that lists WIFI is enough to return true without trying BLE. An empty
            // result, or no WIFI in any entry, falls through to the BLE attempt.
            for ((_, result) in results) {
                if (result.connectionTypes.contains(ConnectionType.WIFI)) {
                    return true
                }
            }
        }
        var bleConnected = false
        // A BLE connection attempt is made on every call that reaches this point, and its outcome
        // alone decides the result: success gives true, failure gives false.
        val connection = deviceConnectionService.connect(userItem.deviceId)
        val bleConnector = connection.component(ComponentKey.of(BleConnector::class)) as BleConnector
        val connectionOutcome: Outcome<DeviceConnectionException, *> = bleConnector.connect()
        if (connectionOutcome.isSuccess) {
            bleConnected = true
        } else {
            bleConnected = false
        }
        return bleConnected
    }

    /**
     * Takes only the UserItem, so whatever implements it supplies the manager, data provider and
     * connection service.
     */
    interface AssistedFactory {
        fun create(userItem: UserItem): AccessControlCreateEntryCodeViewModel
    }

    /**
     * By default assistedFactory comes from Injector, so callers usually pass only userItem and
     * the owner. The null default args mean the saved state starts empty.
     */
    class Factory(
        private val userItem: UserItem,
        private val assistedFactory: AccessControlCreateEntryCodeViewModel.AssistedFactory =
            Injector.get().accessControlCreateEntryCodeViewModelFactory(),
        savedStateRegistryOwner: SavedStateRegistryOwner
    ) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // key and handle are ignored. The cast assumes modelClass is this view model, so a
            // request for another class is not caught here.
            @Suppress("UNCHECKED_CAST")
            return assistedFactory.create(userItem) as T
        }
    }

    companion object {
        /**
         * Shared by all instances and used by both the init state logging and the error logging in
         * saveEntryCode.
         */
        private val logger = createLogger("AccessControlCreateEntryCodeViewModel")
    }
}
