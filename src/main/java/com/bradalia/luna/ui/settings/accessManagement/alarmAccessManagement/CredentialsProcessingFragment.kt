/*
 * Shows a loading indicator while it steps an activity-scoped view model through two fetches, then
 * sends the user on to one of five credential screens. On first composition it asks for the alarm.
 * When the state becomes a successful Refresh, it asks for the user's credentials. When it becomes
 * a successful KeyFobState, it navigates by the route string in the nav arguments. Any other state
 * shows only the indicator.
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
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.R
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel.CodeUiState
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel.CodeUiState.KeyFobState
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModelFactory
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement.AlarmUserCredentialsManagementActivity.CredentialsRoute
import com.bradalia.luna.utils.viewmodel.UiState

/**
 * Class to handle the navigation logic in the user credentials workflows.
 *
 * The route in the args determines which nav flow path is chosen.
 */
class CredentialsProcessingFragment : BaseFragment() {
    /**
     * The route argument must exactly match the name of a CredentialsRoute constant, while alarmId
     * and userId are passed through to both fetches and to the destinations.
     */
    val navArgs: CredentialsProcessingFragmentArgs by navArgs()

    /**
     * Scoped to the host activity, so other fragments in that activity that get the same class by
     * activityViewModels share this instance and its state. The factory is used only when the
     * instance is first created.
     */
    private val viewModel: DigitalPersonalCodeViewModel by activityViewModels {
        DigitalPersonalCodeViewModelFactory()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The superclass view is discarded and is called only for BaseFragment's own work.
        super.onCreateView(inflater, container, savedInstanceState)

        return ComposeView(requireActivity()).apply {
            setContent {
                // Each emission of uiState triggers a recomposition, which re-runs the branches
                // below.
                val codeState by viewModel.uiState.collectAsState()
                // valueOf is case-sensitive and throws IllegalArgumentException on an unknown
                // name, so "create_alarm_code" fails where "CREATE_ALARM_CODE" works. It is parsed
                // again on every recomposition.
                val routeEnum = CredentialsRoute.valueOf(navArgs.route)

                // Keyed on Unit, so the alarm is fetched once when this content enters
                // composition, not on every state change.
                LaunchedEffect(Unit) {
                    viewModel.fetchAlarm(navArgs.alarmId)
                }

                // Drawn in every state, including while a navigation effect is being launched.
                LoadingIndicator()

                when (val uiState = codeState) {
                    is UiState.Success -> {
                        when (val codeUiState = uiState.data) {
                            is CodeUiState.Refresh -> {
                                // The effect starts when this branch enters composition. If the
                                // state leaves Refresh and later returns to it, the credentials
                                // are fetched again.
                                LaunchedEffect(Unit) {
                                    viewModel.fetchUserCredentials(navArgs.alarmId, navArgs.userId)
                                }
                            }
                            is KeyFobState -> {
                                // Navigation runs inside an effect rather than during composition,
                                // so it fires once each time the state enters KeyFobState.
                                LaunchedEffect(Unit) {
                                    when (routeEnum) {
                                        CredentialsRoute.CREATE_ALARM_CODE -> {
                                            findNavController().let {
                                                // Skips navigating when the code screen is already
                                                // the current destination, so a repeated KeyFobState
                                                // does not push it twice. The other routes have no
                                                // such check.
                                                if (it.currentDestination?.id != R.id.digitalPersonalCodesFragment) {
                                                    it.navigate(
                                                        CredentialsProcessingFragmentDirections.actionCredentialsProcessingFragmentToDigitalPersonalCode(
                                                            navArgs.alarmId,
                                                            navArgs.userId,
                                                            true,
                                                            false,
                                                        ),
                                                    )
                                                }
                                            }
                                        }
                                        // Here userId comes before alarmId, which is the reverse
                                        // of the order used for the create route.
                                        CredentialsRoute.MANAGE_ALARM_CODE -> {
                                            findNavController().navigate(
                                                CredentialsProcessingFragmentDirections.actionCredentialsProcessingFragmentToManageUserAlarmCode(
                                                    navArgs.userId,
                                                    navArgs.alarmId,
                                                    false,
                                                ),
                                            )
                                        }
                                        CredentialsRoute.CHANGE_SECURITY_AREA -> {
                                            findNavController().navigate(
                                                CredentialsProcessingFragmentDirections.actionCredentialsProcessingFragmentToSecurityAreaAccessManagement(),
                                            )
                                        }
                                        CredentialsRoute.REGISTER_KEY_FOB -> {
                                            // The credential carried by KeyFobState supplies the
                                            // code id, and its areas are converted to an array for
                                            // the navigation argument.
                                            findNavController().navigate(
                                                CredentialsProcessingFragmentDirections.actionCredentialsProcessingFragmentToKeyFobSetupFragment(
                                                    codeUiState.credential.codeId,
                                                    navArgs.alarmId,
                                                    codeUiState.credential.areas.toTypedArray(),
                                                ),
                                            )
                                        }
                                        CredentialsRoute.MANAGE_KEY_FOB -> {
                                            findNavController().navigate(
                                                CredentialsProcessingFragmentDirections.actionCredentialsProcessingFragmentToKeyFobDetailsFragment(),
                                            )
                                        }
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
