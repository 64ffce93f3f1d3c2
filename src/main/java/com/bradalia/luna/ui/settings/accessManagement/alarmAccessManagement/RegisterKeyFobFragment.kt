/*
 * Hosts the key fob registration screen, built in Compose, inside a fragment. It wires three view
 * models and three callbacks into that screen. The screen then drives navigation through these
 * callbacks: back finishes the activity, help opens the installation guide for the device serial,
 * and the details screen is reached by navigation.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.bradalia.luna.R
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModel
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.devices.AddingDeviceToHouseViewModel
import com.bradalia.luna.ui.devices.AddingDeviceToHouseViewModelFactory
import com.bradalia.luna.alarms.HubHelpLauncher
import com.bradalia.luna.alarms.HubHelpTopic

class RegisterKeyFobFragment : BaseFragment() {

    /**
     * Activity-scoped, so it is shared with other fragments in the same activity; its device
     * serial is what onGetHelp sends to the help launcher.
     */
    private val alarmDeviceSetupDataViewModel: AlarmDeviceSetupDataViewModel by activityViewModels()
    /**
     * Scoped to this fragment and created through the factory, so each fragment instance gets its
     * own copy, discarded with it.
     */
    private val addingDeviceToHouseViewModel: AddingDeviceToHouseViewModel by viewModels {
        AddingDeviceToHouseViewModelFactory()
    }
    private val digitalPersonalCodeViewModel: DigitalPersonalCodeViewModel by activityViewModels()

    /**
     * If the current destination is null, the guard does not return and navigation proceeds.
     */
    fun navigateToKeyFobDetailsScreen() {
        // Avoid navigating twice when the details screen is already shown
        if (findNavController().currentDestination?.id == R.id.keyFobDetailsFragment) return
        findNavController().navigate(RegisterKeyFobFragmentDirections.actionRegisterKeyFobFragmentToKeyFobDetailsFragment())
    }

    private fun onNavigateBack() {
        // Finishes the whole activity instead of popping the back stack, so going back leaves the
        // entire flow.
        requireActivity().finish()
    }

    private fun onGetHelp() {
        HubHelpLauncher.launch(
            requireContext(),
            alarmDeviceSetupDataViewModel.getDevice().serial,
            HubHelpTopic.INSTALLATION_GUIDE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view returned by super is ignored; the ComposeView below is the fragment's only
        // view.
        super.onCreateView(inflater, container, savedInstanceState)
        return ComposeView(requireContext()).apply {
            setContent {
                KeyFobRegistrationScreen(
                    alarmSetupDataViewModel = alarmDeviceSetupDataViewModel,
                    addingDeviceToHouseViewModel = addingDeviceToHouseViewModel,
                    digitalPersonalCodeViewModel = digitalPersonalCodeViewModel,
                    statusBarColor = requireActivity().window.statusBarColor,
                    navigateBack = ::onNavigateBack,
                    navigateToKeyFobDetailsScreen = ::navigateToKeyFobDetailsScreen,
                    onGetHelp = ::onGetHelp
                )
            }
        }
    }
}
