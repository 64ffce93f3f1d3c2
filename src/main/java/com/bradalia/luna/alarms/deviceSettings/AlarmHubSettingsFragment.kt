/*
 * Hosts an alarm hub's settings screen, built with Compose, and turns its callbacks into
 * navigation, activity launches or view model calls. Both view models are scoped to the host
 * activity, so other fragments in that activity share the same instances and their state. The SDK
 * is initialised in onCreate, which runs before onCreateView builds the UI. The UI collects the
 * hub, a feature flag, the start-up screen flag and the security areas as Compose state, so each
 * new value recomposes the screen.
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
import androidx.navigation.fragment.findNavController
import com.bradalia.luna.R
import com.bradalia.luna.alarms.AlarmDataStoreViewModel
import com.bradalia.luna.alarms.AlarmDataStoreViewModelFactory
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.alarms.ota.AlarmOtaUpdateActivity
import com.bradalia.luna.shared_use_cases.ConnectToCameraActivity
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.alarms.AlarmSdkInitializer
import com.bradalia.luna.alarms.HubHelpLauncher
import com.bradalia.luna.alarms.HubHelpTopic

class AlarmHubSettingsFragment : BaseFragment() {

    /**
     * activityViewModels ties the instance to the host activity. The local function only returns a
     * new factory, and the factory is used only when the activity has no instance yet.
     */
    private val deviceSettingsViewModel: AlarmDeviceSettingsViewModel by activityViewModels {
        fun createDeviceSettingsViewModelFactory(): AlarmDeviceSettingsViewModelFactory {
            return AlarmDeviceSettingsViewModelFactory()
        }
        createDeviceSettingsViewModelFactory()
    }
    private val dataStoreViewModel: AlarmDataStoreViewModel by activityViewModels {
        fun createDataStoreViewModelFactory(): AlarmDataStoreViewModelFactory {
            return AlarmDataStoreViewModelFactory()
        }
        createDataStoreViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs each time the fragment is created, before any view or composition exists.
        AlarmSdkInitializer.initialize(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The ComposeView is the fragment's whole root view and is built with the activity as its
        // context.
        return ComposeView(requireActivity()).apply {
            setContent {
                val alarmDeviceAndContact by deviceSettingsViewModel.alarmHub().collectAsState()
                // Passing initial = false keeps the flag off until the first value is emitted. The
                // other collectAsState calls take no initial value, so they start from their
                // flow's current value.
                val reTagFeatureFlag by dataStoreViewModel.reTagFeatureFlag().collectAsState(initial = false)
                val showStartUpHubScreen by deviceSettingsViewModel.showStartUpHubScreen().collectAsState()
                val areas by deviceSettingsViewModel.securityAreas().collectAsState()

                // Keyed on Unit, so the effect starts once when the content first composes and is
                // not restarted when the hub value changes later.
                LaunchedEffect(Unit) {
                    com.bradalia.luna.alarms.deviceSettings.CollectHubUpdatesEffect(alarmDeviceAndContact)
                }

                // The start-up screen is composed in addition to the settings screen, not instead
                // of it.
                if (showStartUpHubScreen) {
                    StartUpHubScreen()
                }
                // The inline callbacks use the hub's ID or serial to pick the areas to show or the
                // help page to open.
                AlarmHubSettingsScreen(
                    hub = alarmDeviceAndContact,
                    onBackClicked = ::onBackClicked,
                    onChangeVolume = ::goToVolumeSettings,
                    onShowAreas = { navigateToSecurityAreas(alarmDeviceAndContact.ID) },
                    onUpdateDevice = { hubWithUpdates -> deviceSettingsViewModel.updateHub(hubWithUpdates) },
                    onLoadFirmware = ::onFirmwareClicked,
                    onFactorReset = ::onFactoryResetClicked,
                    onEnterNetworkCredentials = ::navigateToNetworkSettings,
                    securityAreas = areas,
                    onEditLocation = ::navigateToEditAlarmHubLocation,
                    viewModel = deviceSettingsViewModel,
                    showReTagFeatureFlag = reTagFeatureFlag,
                    onInstallationGuideClicked = {
                        HubHelpLauncher.launch(requireContext(), alarmDeviceAndContact.serial, HubHelpTopic.INSTALLATION_GUIDE)
                    },
                    onTroubleshootClicked = {
                        HubHelpLauncher.launch(requireContext(), alarmDeviceAndContact.serial, HubHelpTopic.TROUBLESHOOT)
                    },
                    onLinkCamera = ::navigateToSelectCameras
                )
            }
        }
    }

    /**
     * The origin and entry point are passed as string resource ids, not as resolved text.
     */
    private fun navigateToSelectCameras(deviceId: String) {
        startActivity(ConnectToCameraActivity.createIntent(
            context = requireContext(),
            origin = R.string.pairCameraSource_alarm,
            entryPoint = R.string.pairCameraStartScreenBody_alarm,
            deviceId = deviceId
        ))
    }

    /**
     * Returns to the previous destination on the navigation back stack.
     */
    private fun onBackClicked() {
        findNavController().popBackStack()
    }

    /**
     * The generated directions action carries the chosen volume option as a navigation argument.
     */
    fun goToVolumeSettings(volumeType: VolumeOption) {
        val action = AlarmHubSettingsFragmentDirections.actionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume(volumeType)
        findNavController().navigate(action)
    }

    fun navigateToEditAlarmHubLocation() {
        val action = AlarmHubSettingsFragmentDirections.actionGlobalDeviceSettingsEditDeviceLocation()
        findNavController().navigate(action)
    }

    fun navigateToNetworkSettings() {
        findNavController().navigate(
            AlarmHubSettingsFragmentDirections.actionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsNetworkSettings()
        )
    }

    fun onFactoryResetClicked() {
        findNavController().navigate(
            AlarmHubSettingsFragmentDirections.actionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsFactoryResetInit()
        )
    }

    /**
     * The update activity starts only when the firmware is not up to date. Otherwise the click
     * does nothing.
     */
    fun onFirmwareClicked(alarm: AlarmHub) {
        if (!alarm.firmwareStatus().isUpToDate()) {
            requireActivity().startActivity(
                AlarmOtaUpdateActivity.createIntent(requireContext(), alarm)
            )
        }
    }

    /**
     * Uses a global action, so the security areas destination is reached with this alarm's id from
     * any graph.
     */
    fun navigateToSecurityAreas(alarmId: String) {
        val action = SecurityAreasDirections.actionGlobalNavSecurityAreas(alarmId)
        findNavController().navigate(action)
    }
}
