/*
 * Holds the user's choice of which dual-lock actions run together and publishes each step through
 * viewState. Construction sets Loading, and then a coroutine loads both locks, decides whether the
 * secure option is offered and posts both lock names. After that, updateSetting changes one flag
 * in the shared dualLockSettings and republishes it, and onContinueClicked checks whether any flag
 * is on. Both methods return early while the state is Loading, so they take effect only once the
 * initial load has posted a result.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import com.bradalia.luna.model.duallock.DualLockSettings
import com.bradalia.luna.repository.LockRepository
import org.slf4j.LoggerFactory

class RegisterDualLockSettingsViewModel(
    private var primaryLockId: String,
    private var secondaryLockId: String,
    private var lockRepository: LockRepository,
    dispatcher: CoroutineDispatcher
) : ViewModel() {

    private companion object {
        private val logger = LoggerFactory.getLogger(RegisterDualLockSettingsViewModel::class.java)
    }

    /**
     * The first render uses DualLockSettingsProperties, each flag change is echoed as
     * SettingsUpdateState, and onContinueClicked ends in either NoneSelected or ContinueReady.
     */
    sealed class SettingsState {

        data class DualLockSettingsProperties(
            val primaryLockName: String,
            val secondaryLockName: String,
            val showSecureLockTogether: Boolean
        ) : SettingsState()

        data class SettingsUpdateState(
            val dualLockSettings: DualLockSettings
        ) : SettingsState()

        object NoneSelected : SettingsState()

        object ContinueReady : SettingsState()
    }

    val viewState: LiveData<UiState<SettingsState>>
        get() { return viewStateData }

    private var viewStateData: MutableLiveData<UiState<SettingsState>> = MutableLiveData()

    /**
     * This starts with three true arguments and is changed in place by the init coroutine and by
     * updateSetting, so every SettingsUpdateState refers to this same instance.
     */
    var dualLockSettings: DualLockSettings = DualLockSettings(true, true, true)
        private set

    init {

        viewStateData.value = UiState.Loading.create(0f)

        viewModelScope.launch(dispatcher) {
            val primaryLock = lockRepository.getLock(primaryLockId)
            val secondaryLock = lockRepository.getLock(secondaryLockId)
            // If either lock is missing, the whole screen gets a Failure state.
            if (primaryLock == null || secondaryLock == null) {
                viewStateData.postValue(UiState.Failure.create("Unable to fetch Dual Lock null"))
            } else {
                // Secure lock together is only offered when both locks support secure mode.
                val showSecure = primaryLock.capabilities?.supportsSecureMode == true &&
                    secondaryLock.capabilities?.supportsSecureMode == true
                // When either lock lacks secure mode, the flag is forced to false here, and it
                // stays false unless updateSetting sets it again.
                dualLockSettings.secureLockTogether = showSecure
                viewStateData.postValue(
                    UiState.Success.create(
                        SettingsState.DualLockSettingsProperties(
                            primaryLockName = primaryLock.name,
                            secondaryLockName = secondaryLock.name,
                            showSecureLockTogether = showSecure
                        )
                    )
                )
            }
        }
    }

    /**
     * key must be one of the three flag names; any other key changes nothing but still posts a
     * SettingsUpdateState.
     */
    fun updateSetting(key: String, value: Boolean) {
        if (viewStateData.value is UiState.Loading) {
            logger.info("user want to update setting, but view model is processing")
            return
        }

        // Loading is set synchronously but Success is posted, so a second call made before the
        // posted value arrives sees Loading and is dropped.
        viewStateData.value = UiState.Loading.create(0f)

        when (key) {
            "unLockTogether" -> {
                dualLockSettings.unLockTogether = value
            }
            "lockTogether" -> {
                dualLockSettings.lockTogether = value
            }
            "secureLockTogether" -> {
                dualLockSettings.secureLockTogether = value
            }
        }
        viewStateData.postValue(
            UiState.Success.create(SettingsState.SettingsUpdateState(dualLockSettings))
        )
    }

    fun onContinueClicked() {
        if (viewStateData.value is UiState.Loading) {
            logger.info("isDisabledContinue view model is processing")
            return
        }
        // Both assignments are synchronous, so within one call observers see Loading and then the
        // result.
        viewStateData.value = UiState.Loading.create(0f)
        // For example, if unLockTogether and lockTogether were switched off through updateSetting
        // and secureLockTogether is false because one lock lacks secure mode, all three are false
        // and NoneSelected is emitted; any single true flag gives ContinueReady.
        viewStateData.value = if (dualLockSettings.lockTogether ||
            dualLockSettings.secureLockTogether ||
            dualLockSettings.unLockTogether
        ) {
            UiState.Success.create(SettingsState.ContinueReady)
        } else {
            UiState.Success.create(SettingsState.NoneSelected)
        }
    }
}
