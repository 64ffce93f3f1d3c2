/*
 * Drives the Matter setup intro screen by keeping a MatterIntroViewState in the SavedStateHandle
 * and exposing it as a StateFlow, so each write through updateState becomes the next emitted state
 * and survives process recreation. On creation it loads the setup image and learn-more URLs.
 * startMatterSetup then opens a device session, syncs Matter data, fetches any missing
 * discriminator, pin code and unique id from the lock, turns them into commissioning data, stores
 * the device info and enables discovery. Status moves from Idle to PreparingDevice,
 * EnablingDiscovery and then ReadyToConnect or Failure. onError resets to Idle and reruns setup
 * for the two recoverable errors.
 */
package com.bradalia.luna.ui.settings.matter.setup.intro

import androidx.compose.runtime.Stable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bradalia.luna.model.MatterDeviceInfo
import com.bradalia.luna.utils.Outcome
import com.augustsdk.device.communication.command.GetMatterProvisioningCommand
import com.augustsdk.device.core.model.DeviceId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import unnamed.CodeLength
import unnamed.DeviceConnectionService
import unnamed.DeviceSyncService
import unnamed.LockRepository
import unnamed.MatterEnrollmentUseCase
import unnamed.MatterManager
import unnamed.MatterSetupError
import unnamed.SetupResourcesRepository
import unnamed.SyncItem
import unnamed.checkInvariants
import unnamed.createLogger
import unnamed.getOrThrow
import unnamed.injector
import unnamed.prepare
import unnamed.retryCommand
import unnamed.retryPolicy
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

@Stable
class MatterIntroViewModel(
    private val deviceId: DeviceId,
    private val savedStateHandle: SavedStateHandle,
    private val deviceConnectionService: DeviceConnectionService,
    private val matterManager: MatterManager,
    private val matterEnrollmentUseCase: MatterEnrollmentUseCase,
    private val setupResourcesRepository: SetupResourcesRepository,
    private val lockRepository: LockRepository,
    private val deviceSyncService: DeviceSyncService
) : ViewModel() {

    companion object {
        private val logger = createLogger("MatterIntroViewModel")
    }

    interface AssistedFactory {
        fun create(deviceId: DeviceId, savedStateHandle: SavedStateHandle): MatterIntroViewModel
    }

    /**
     * Builds the view model for AbstractSavedStateViewModelFactory, passing the fixed deviceId and
     * the handle the owner supplies; key and modelClass are ignored, so the unchecked cast assumes
     * it is only asked for MatterIntroViewModel.
     */
    class Factory(
        private val deviceId: DeviceId,
        private val assistedFactory: AssistedFactory = injector().matterIntroViewModelFactory(),
        owner: SavedStateRegistryOwner
    ) : AbstractSavedStateViewModelFactory(owner, null) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            return assistedFactory.create(deviceId, handle) as T
        }
    }

    /**
     * Reads from the same key that updateState writes, so renaming one without the other would
     * detach the flow from every update. It starts Idle with no codes, which startMatterSetup
     * treats as values still to fetch.
     */
    val state: StateFlow<MatterIntroViewState> =
        savedStateHandle.getStateFlow(
            key = "MatterIntroViewState",
            initialValue = MatterIntroViewState(status = MatterIntroViewState.Status.Idle)
        )

    init {
        checkInvariants(state, logger)
        // Runs once per instance; a non-success outcome is dropped and leaves the URLs as the
        // state already holds them.
        fetchSetupResources()
    }

    private val currentState: MatterIntroViewState
        get() = state.value

    /**
     * Only the status returns to Idle; fetched codes, ids and URLs are kept for the next run.
     */
    fun reset() = updateState {
        copy(status = MatterIntroViewState.Status.Idle)
    }

    /**
     * Only the two recoverable errors restart setup from Idle; any other value throws, so callers
     * must not forward other errors here.
     */
    fun onError(error: MatterSetupError) = when (error) {
        MatterSetupError.UNABLE_TO_PREPARE, MatterSetupError.UNABLE_TO_ENABLE_DISCOVERY -> {
            updateState {
                copy(status = MatterIntroViewState.Status.Idle)
            }
            startMatterSetup()
        }
        else -> throw IllegalStateException("Unhandled error: $error")
    }

    @Synchronized
    private fun updateState(block: MatterIntroViewState.() -> MatterIntroViewState) {
        savedStateHandle["MatterIntroViewState"] = state.value.block()
    }

    private fun fetchSetupResources() {
        viewModelScope.launch {
            val result = setupResourcesRepository.getSetupResources(deviceId)
            if (result is Outcome.Success) {
                val response = result.value
                updateState {
                    copy(
                        matterSetupImageUrl = response.matterSetupImageUrl,
                        matterLearnMoreUrl = response.matterLearnMoreUrl
                    )
                }
            }
        }
    }

    fun startMatterSetup() {
        viewModelScope.launch {
            // Prepare a command session with a device
            val session = deviceConnectionService.prepare(deviceId)

            deviceSyncService.sync(deviceId, arrayOf(SyncItem.Matter))

            // Zero codes and an empty id mean not yet known; values kept from an earlier run,
            // including ones restored from saved state, are not fetched again.
            val needDiscriminator: Boolean = currentState.discriminator == 0
            val needPinCode: Boolean = currentState.pinCode == 0
            val needUniqueId: Boolean = currentState.uniqueId.isEmpty()

            // PreparingDevice is shown only when at least one value has to be read from the lock.
            if (needDiscriminator || needPinCode || needUniqueId) {
                updateState {
                    copy(status = MatterIntroViewState.Status.PreparingDevice)
                }

                // Each value is saved as soon as it arrives, so if a later command fails, a retry
                // through onError asks only for what is still missing. Any throw inside ends in
                // Failure(UNABLE_TO_PREPARE) and stops setup.
                runCatching {
                    // Shared retry policy for all provisioning commands
                    val policy = retryPolicy(7)

                    // Get discriminator
                    if (needDiscriminator) {
                        val discriminator = retryCommand(policy) {
                            session.send(GetMatterProvisioningCommand(GetMatterProvisioningCommand.Parameter.Discriminator))
                        }.getOrThrow().data.discriminator

                        updateState {
                            copy(discriminator = discriminator)
                        }
                    }

                    // Get pin code
                    if (needPinCode) {
                        val pinCode = retryCommand(policy) {
                            session.send(GetMatterProvisioningCommand(GetMatterProvisioningCommand.Parameter.PinCode))
                        }.getOrThrow().data.pinCode

                        updateState {
                            copy(pinCode = pinCode)
                        }
                    }

                    // Get unique id
                    if (needUniqueId) {
                        val uniqueId = retryCommand(policy) {
                            session.send(GetMatterProvisioningCommand(GetMatterProvisioningCommand.Parameter.UniqueId))
                        }.getOrThrow().data.uniqueId

                        updateState {
                            copy(uniqueId = uniqueId)
                        }
                    }
                }.onFailure {
                    logger.error(it, "Can't prepare Matter device")

                    updateState {
                        copy(status = MatterIntroViewState.Status.Failure(MatterSetupError.UNABLE_TO_PREPARE))
                    }
                    return@launch
                }
            }

            // Fetch pairing code
            val commissioningData = matterManager.getCommissioningData(
                deviceId,
                currentState.discriminator,
                currentState.pinCode,
                CodeLength.Long,
            )

            // The commissioning data above was built from currentState after the fetches wrote
            // into it; vendor, product and pairing code are stored here before the server update,
            // so the state keeps them even if that update fails.
            updateState {
                copy(
                    status = MatterIntroViewState.Status.EnablingDiscovery,
                    vendorId = commissioningData.vendorId,
                    productId = commissioningData.productId,
                    pairingCode = commissioningData.pairingCode,
                )
            }

            // The uniqueId taken from state is set by now, either from an earlier run or by the
            // fetch above.
            val updateResult = lockRepository.updateMatterDeviceInfo(
                deviceId,
                MatterDeviceInfo(
                    uniqueId = currentState.uniqueId,
                    vendorId = commissioningData.vendorId,
                    productId = commissioningData.productId,
                )
            )

            // A failed save is reported as UNABLE_TO_PREPARE, so onError reruns the whole flow,
            // and discovery is not enabled for a device whose info was not recorded.
            if (updateResult.isFailure) {
                logger.error(updateResult.error, "Can't update Matter device info")
                updateState {
                    copy(status = MatterIntroViewState.Status.Failure(MatterSetupError.UNABLE_TO_PREPARE))
                }
                return@launch
            }

            val minimumLoadingTime = 1.seconds
            val startTime = System.currentTimeMillis()
            // Enable device discovery
            val result = matterEnrollmentUseCase.enableDiscovery(deviceId)
            val endTime = System.currentTimeMillis()
            val elapsedTime = endTime - startTime

            // If the request completes in less than minimumLoadingTime,
            // have it wait that long anyway
            if (elapsedTime > Duration.ZERO.inWholeMilliseconds) {
                // Pads the call to one second: if enableDiscovery took 300 ms, this waits 700 ms
                // more; an overrun gives a negative value, for which delay returns at once.
                delay(minimumLoadingTime.inWholeMilliseconds - elapsedTime)
            }

            // Success moves on to ReadyToConnect; a failure instead sets
            // UNABLE_TO_ENABLE_DISCOVERY, which onError can retry.
            if (result.isSuccess) {
                updateState {
                    copy(status = MatterIntroViewState.Status.ReadyToConnect)
                }
            }

            if (result.isFailure) {
                logger.error(result.error, "Can't enable Matter device discovery")

                updateState {
                    copy(status = MatterIntroViewState.Status.Failure(MatterSetupError.UNABLE_TO_ENABLE_DISCOVERY))
                }
            }
        }
    }
}
