/*
 * Hosts the Compose hub-setup screen. It builds a HubSetupRequest from the activity-scoped device
 * view model and the navigation arguments, submits it through HubSetupViewModel, and renders that
 * view model's hub state. Continue moves on to choosing a connection type, quitting finishes the
 * activity, and trying again resubmits the same request.
 */
package com.bradalia.luna.alarms.hub_setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModel
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModelFactory
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.utils.viewmodel.UiState
import org.joda.time.DateTimeZone

internal class CreateAlarmHubFragment : BaseFragment() {

    val navArgs by navArgs<CreateAlarmHubFragmentArgs>()

    // Both view models are scoped to the hosting activity so the setup flow shares them.
    private val alarmDeviceViewModel by activityViewModels<AlarmDeviceSetupDataViewModel> {
        AlarmDeviceSetupDataViewModelFactory(requireActivity())
    }

    private val hubSetupViewModel: HubSetupViewModel by activityViewModels {
        HubSetupViewModelFactory()
    }

    /**
     * Finishing the activity, rather than popping the back stack, ends the whole setup flow at
     * once.
     */
    private fun onQuitSetup() {
        requireActivity().finish()
    }

    private fun onContinueClicked() {
        val action = CreateAlarmHubDirections.actionCreateUserAlarmToSelectConnectionTyp()
        findNavController().navigate(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass result is ignored, and the ComposeView built below is the fragment's
        // view.
        super.onCreateView(inflater, container, savedInstanceState)

        return ComposeView(requireActivity()).apply {
            setContent {
                // The request is rebuilt on each recomposition from the view model's current
                // serials and hub.
                val alarmSerials = alarmDeviceViewModel.deviceSerials
                val houseId = navArgs.houseId
                val hubSerial = alarmDeviceViewModel.hub.serial
                // Joda's toString gives the zone ID, such as "Europe/London", not an offset.
                val timeZone = DateTimeZone.getDefault().toString()
                val setupRequest = HubSetupRequest(
                    serials = alarmSerials,
                    houseID = houseId,
                    hubType = "",
                    alarmHubSerial = hubSerial,
                    timeZone = timeZone
                )

                // Keyed on Unit, this submits once when the composition starts, not on each
                // recomposition. It runs again only if the view is recreated.
                LaunchedEffect(Unit) { hubSetupViewModel.submit(setupRequest) }

                // The state shows Loading until the hub state flow emits.
                HubSetupScreen.Content(
                    state = hubSetupViewModel.hubState.collectAsState(initial = UiState.Loading.create()).value,
                    houseName = navArgs.houseName,
                    quitSetup = ::onQuitSetup,
                    onContinueClicked = ::onContinueClicked,
                    onTryAgainClicked = { hubSetupViewModel.submit(request = setupRequest) },
                    alarmDeviceViewModel = alarmDeviceViewModel,
                    hubViewModel = hubSetupViewModel
                )
            }
        }
    }
}
