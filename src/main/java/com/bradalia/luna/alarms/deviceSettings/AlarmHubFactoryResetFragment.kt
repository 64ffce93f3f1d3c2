/*
 * Shows a Compose screen that removes an alarm hub from the account and reports the outcome. On
 * entering composition it starts removal through the hub setup view model, using the hub ID held
 * by the device settings view model. It collects the setup view model's UI state and passes it to
 * show with callbacks to continue, retry, get help or close. Both view models are scoped to the
 * activity, so hub state is shared with the activity's other screens.
 */
package com.bradalia.luna.alarms.deviceSettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.alarms.hub_setup.HubSetupViewModel
import com.bradalia.luna.alarms.hub_setup.HubSetupViewModelFactory
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.main.keychain.KeychainActivity
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.alarms.HubHelpLauncher
import com.bradalia.luna.alarms.HubHelpTopic

class AlarmHubFactoryResetFragment : BaseFragment() {

    private val deviceSettingsViewModel: AlarmDeviceSettingsViewModel by activityViewModels(
        factoryProducer = { createDeviceSettingsViewModelFactory() }
    )

    val hubSetupViewModel: HubSetupViewModel by activityViewModels(
        factoryProducer = { createHubSetupViewModelFactory() }
    )

    private fun createDeviceSettingsViewModelFactory(): ViewModelProvider.Factory =
        AlarmDeviceSettingsViewModelFactory()

    fun createHubSetupViewModelFactory(): ViewModelProvider.Factory =
        HubSetupViewModelFactory()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass result is discarded; only the ComposeView below is returned.
        super.onCreateView(inflater, container, savedInstanceState)

        val context = requireActivity()

        return ComposeView(context).apply {
            setContent {

                // The screen renders as Loading until the setup view model emits a state.
                val uiState by hubSetupViewModel.uiState.collectAsState(UiState.Loading.create())
                // The hub is removed from the account as soon as this screen is shown
                LaunchedEffect(Unit) {
                    deleteUserAlarm()
                }

                show(
                    uiState = uiState,
                    onGoToHome = ::onContinue,
                    onStartOver = ::deleteUserAlarm,
                    onGetHelp = ::onGetHelp,
                    onXClicked = ::onDismiss
                )
            }
        }

    }

    private fun onGetHelp() {
        val context = requireContext()
        HubHelpLauncher.launch(
            context = context,
            hubSerial = deviceSettingsViewModel.alarmHubState().value.serial,
            topic = HubHelpTopic.FACTORY_RESET
        )
    }

    fun deleteUserAlarm() {
        // The hub ID is read when called, so any retry uses the current hub state.
        hubSetupViewModel.removeHub(deviceSettingsViewModel.alarmHubState().value.hubId())
    }

    fun onContinue() {
        startActivity(KeychainActivity.createIntent(requireActivity(), true))
        // Finishing after the launch keeps Back from returning to this screen.
        requireActivity().finish()
    }

    fun onDismiss() {
        requireActivity().finish()
    }
}
