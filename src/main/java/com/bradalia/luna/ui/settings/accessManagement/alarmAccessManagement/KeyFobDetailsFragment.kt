/*
 * Shows a key fob's details as a Compose screen inside a fragment. Device state comes from two
 * view models shared with the host activity. The screen's callbacks are routed to navigation, the
 * help launcher, or closing the activity.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModel
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModelFactory
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.alarms.HubHelpLauncher
import com.bradalia.luna.alarms.HubHelpTopic
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class KeyFobDetailsFragment : BaseFragment() {

    companion object {
        val LOG: Logger = LoggerFactory.getLogger(Companion::class.java)
    }

    /**
     * Scoped to the host activity, so other fragments in the same activity share this instance;
     * the factory builds it on first access.
     */
    private val alarmDeviceSettingsViewModel by activityViewModels<AlarmDeviceSettingsViewModel> {
        AlarmDeviceSettingsViewModelFactory()
    }
    private val digitalPersonalCodeViewModel by activityViewModels<DigitalPersonalCodeViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return ComposeView(requireContext()).apply {
            setContent {
                // Read once per composition from the activity window and handed to the screen
                // unchanged.
                val statusBarColor = requireActivity().window.statusBarColor

                // collectAsState recomposes this content whenever either flow emits a new value.
                val alarmDeviceState by alarmDeviceSettingsViewModel.alarmDevice().collectAsState()
                val alarmDeviceResult by alarmDeviceSettingsViewModel.alarmDeviceUiState().collectAsState()

                // A null credentials object yields an empty code list rather than failing.
                val keypadCodes: List<String> = with(digitalPersonalCodeViewModel.credentials()) {
                    this?.codes() ?: emptyList()
                }

                // With a Unit key, the effect starts once when this content enters composition and
                // is not restarted on recomposition, so KeyFobEffect receives the values captured
                // at that first launch.
                LaunchedEffect(key1 = Unit, block = {
                    KeyFobEffect(
                        this@KeyFobDetailsFragment,
                        alarmDeviceResult, alarmDeviceState
                    )
                })

                // onClickIcon closes the whole activity, while onClickBack opens the unregister
                // flow rather than going back.
                KeyFobScreen(
                    alarmDeviceSettingsViewModel = alarmDeviceSettingsViewModel,
                    digitalPersonalCodeViewModel = digitalPersonalCodeViewModel,
                    keypadCodes = keypadCodes,
                    statusBarColor = statusBarColor,
                    onClickIcon = this@KeyFobDetailsFragment::onNavigateBack,
                    onClickBack = this@KeyFobDetailsFragment::navigateToUnRegisterKeyFob,
                    onClickGetHelp = this@KeyFobDetailsFragment::onGetHelp,
                    onClickAreaAssignedBack = this@KeyFobDetailsFragment::navigateToSecurityAreaAccessManagement,
                    alarmDevice = alarmDeviceState
                )
            }
        }
    }

    /**
     * Clears the shared personal-code state, then finishes the activity instead of popping only
     * this fragment.
     */
    private fun onNavigateBack() {
        digitalPersonalCodeViewModel.reset()
        requireActivity().finish()
    }

    private fun onGetHelp() {
        val context = requireContext()
        // Takes the current device value at click time, not a collected state.
        val serialNumber = alarmDeviceSettingsViewModel.alarmDevice().value.serial

        HubHelpLauncher.launch(
            context,
            serialNumber,
            HubHelpTopic.TROUBLESHOOTING_PAIRING
        )
    }

    /**
     * NavController throws if the current destination does not define this action.
     */
    fun navigateToSecurityAreaAccessManagement() {
        findNavController().navigate(
            KeyFobDetailsFragmentDirections.actionKeyFobDetailsFragmentToSecurityAreaAccessManagement()
        )
    }

    fun navigateToUnRegisterKeyFob() {
        findNavController().navigate(
            KeyFobDetailsFragmentDirections.actionKeyFobDetailsFragmentToUnRegisterKeyFobFragment()
        )
    }
}
