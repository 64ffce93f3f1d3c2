/*
 * Builds a Compose confirmation screen that removes a key fob in two chained steps. Pressing the
 * button asks the device view model to remove the fob from its hub; once that state reports
 * success, the credential view model deactivates the user's key fob credential, and the activity
 * then finishes. The fob's serial, hub and user come from an activity-scoped settings view model,
 * so they describe the fob chosen on an earlier screen. A failure in either step shows an error
 * line under the button.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.bradalia.luna.R
import com.bradalia.luna.alarms.data.dto.AlarmCredentialType
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModel
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModelFactory
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.devices.AddingDeviceToHouseViewModel
import com.bradalia.luna.ui.devices.AddingDeviceToHouseViewModelFactory
import com.bradalia.luna.utils.viewmodel.UiState

/** Asks to unregister the key fob shown; yes takes it off the hub and out of the user's credentials, then closes. */
class UnRegisterKeyFobFragment : BaseFragment() {
    private val settingsViewModel by activityViewModels<AlarmDeviceSettingsViewModel> { AlarmDeviceSettingsViewModelFactory() }
    private val codeViewModel: DigitalPersonalCodeViewModel by activityViewModels()
    /**
     * This view model is scoped to the fragment, unlike the other two, so its removal state lives
     * only as long as this screen.
     */
    private val devicesViewModel: AddingDeviceToHouseViewModel by viewModels { AddingDeviceToHouseViewModelFactory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                val keyFob by settingsViewModel.alarmDevice().collectAsState()
                val removed by devicesViewModel.deviceState().collectAsState()
                val cleared by codeViewModel.operationState().collectAsState()
                // Keyed on the removal state, so the effect reruns on each new state and starts
                // the deactivation only when a success carries "removed".
                LaunchedEffect(removed) {
                    if ((removed as? UiState.Success)?.data == "removed") {
                        codeViewModel.deactivateCredential(keyFob.userId, keyFob.hubId, AlarmCredentialType.KeyFob)
                    }
                }
                LaunchedEffect(cleared) {
                    // Finishes the host activity rather than popping this screen, and only after
                    // the credential step reports "deactivated".
                    if ((cleared as? UiState.Success)?.data == "deactivated") requireActivity().finish()
                }
                Column(Modifier.padding(16.dp)) {
                    TextButton(onClick = { findNavController().popBackStack() }) { Text(stringResource(R.string.alarm_back)) }
                    Text(stringResource(R.string.key_fob_unregister_question, keyFob.serial))
                    Button(onClick = { devicesViewModel.removeDevice(keyFob.hubId, keyFob.serial) }) { Text(stringResource(R.string.key_fob_unregister)) }
                    if (removed is UiState.Failure || cleared is UiState.Failure) Text(stringResource(R.string.alarm_error))
                }
            }
        }
}
