/*
 * Shows a Compose screen, hosted in a fragment, for choosing which security area a key fob may
 * access. The screen reads device settings, the selected device and the personal code state from
 * two activity-scoped view models. It keeps the key fob it acts on in a field, and each
 * security-area choice is sent to the settings view model together with that fob.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModel
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModelFactory
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.alarms.model.KeyFob
import com.bradalia.luna.alarms.model.SecurityArea
import com.bradalia.luna.ui.BaseFragment
import unnamed.KeyFobSecurityAreaAccessScreen

class KeyFobSecurityAreaAccessFragment : BaseFragment() {

    /**
     * Set from the selected device during composition and replaced when a tag is picked on screen;
     * null whenever the selected device is not a key fob.
     */
    private var keyFob: KeyFob? = null
    /**
     * Scoped to the activity, so this state is shared with other fragments of the same activity.
     */
    private val digitalPersonalCodeViewModel: DigitalPersonalCodeViewModel by activityViewModels()
    private val settingsViewModel: AlarmDeviceSettingsViewModel by activityViewModels { AlarmDeviceSettingsViewModelFactory() }

    private fun onBackClicked(){
        findNavController().popBackStack()
    }

    /**
     * The current keyFob, which may still be null, is passed along with the chosen area.
     */
    fun onSecurityAreaChanged(securityArea: SecurityArea){
        settingsViewModel.setKeyFobSecurityArea(keyFob, securityArea)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return ComposeView(requireActivity()).apply {
            setContent { RenderContent() }
        }
    }

    @Composable
    private fun RenderContent() {
        val uiState = settingsViewModel.deviceSettingsState().collectAsState()
        val codeState = digitalPersonalCodeViewModel.personalCodeState().collectAsState()
        val keyFobState = settingsViewModel.selectedDeviceState().collectAsState()
        // The selected device is only used here when it is a key fob
        remember(keyFobState.value) { keyFob = keyFobState.value as? KeyFob }

        val statusBarColor = this.requireActivity().window.statusBarColor
        // Remembered without a key, so it is filled once from the first key fob and later changes
        // only through the tag callback below.
        val keyFobTags =
            remember { mutableStateOf(keyFob?.nameTags() ?: emptyList()) }
        // Runs once on first composition; without a key fob an empty id is passed.
        LaunchedEffect(Unit) {
            digitalPersonalCodeViewModel.loadPersonalCode(keyFob?.deviceId() ?: "")
        }

        // The tag callback replaces both the field and the tag list, so later area changes apply
        // to the newly chosen fob.
        KeyFobSecurityAreaAccessScreen(
            allNameTag = keyFobTags.value,
            currentKeyFobNameTag = codeState.value,
            onBack = { onBackClicked() },
            onSecureAreaTagChanged = { selectedKeyFob ->
                keyFob = selectedKeyFob
                keyFobTags.value = keyFob?.nameTags() ?: emptyList()
            },
            onSecurityAreaChanged = { securityArea ->
                onSecurityAreaChanged(securityArea)
            },
            deviceAlarmSettings = uiState.value,
            statusBarColor = statusBarColor,
            rubySettingsViewModel = settingsViewModel
        )
    }
}
