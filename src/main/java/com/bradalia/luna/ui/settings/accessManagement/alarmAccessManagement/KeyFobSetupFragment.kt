/*
 * Hosts a Compose key fob setup screen in a fragment and starts a device-setup activity to scan a
 * QR code, picking the activity by a feature flag. When that activity returns OK with a
 * serial-number extra, the serial plus the alarm id, credentials id and security areas from the
 * navigation args are written into an activity-scoped view model. Navigation then moves on to
 * device setup init.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModel
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModelFactory
import com.bradalia.luna.model.intermediary.AppFeaturesModel
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.setup.NewDeviceSetupActivity
import com.bradalia.luna.ui.setup.reskin.AddDeviceActivityReskinned

class KeyFobSetupFragment : BaseFragment() {

    /**
     * Activity-scoped, so other fragments of the same activity get this same instance and its
     * setup data.
     */
    private val viewModel by activityViewModels<AlarmDeviceSetupDataViewModel> {
        AlarmDeviceSetupDataViewModelFactory(requireActivity())
    }

    val args: KeyFobSetupFragmentArgs by navArgs()

    /**
     * Results that are not OK, or that lack the serial extra, do nothing and leave this screen
     * showing.
     */
    private val setupLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data?.hasExtra("SERIAL_NUMBER_KEY") == true) {
            // Save serial number to data viewmodel
            viewModel.getDeviceSetupData().serial = result.data?.getStringExtra("SERIAL_NUMBER_KEY") ?: ""
            viewModel.getDeviceSetupData().setAlarmId(args.alarmId)
            viewModel.setCredentialsId(args.credentialsId)
            viewModel.setUserSecurityAreas(args.userSecurityAreas.toList())

            // Go to DeviceSetupInit
            findNavController().navigate(KeyFobSetupFragmentDirections.actionKeyFobSetupFragmentToDeviceSetupInitFragment())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view returned by super is ignored; the ComposeView below is used instead.
        super.onCreateView(inflater, container, savedInstanceState)

        return ComposeView(requireContext()).apply {
            setContent {
                KeyFobSetupScreen(
                    ::onNavigateBack,
                    ::onScanQrCode
                )
            }
        }
    }

    private fun onNavigateBack() {
        // Finishes the whole hosting activity rather than popping one navigation step.
        requireActivity().finish()
    }

    fun onScanQrCode() {
        if (AppFeaturesModel.isPandoraSetupEnabled()) {
            setupLauncher.launch(
                Intent(requireActivity(), AddDeviceActivityReskinned::class.java)
            )
        } else {
            setupLauncher.launch(
                NewDeviceSetupActivity.createIntent(requireActivity())
            )
        }
    }
}
