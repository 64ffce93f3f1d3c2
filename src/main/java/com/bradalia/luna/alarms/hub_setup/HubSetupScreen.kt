/*
 * Draws the hub setup screen from the state the caller collects. A quit button and a title with
 * the hub's serial and the house name always show, followed by a progress line, a success line
 * with Continue, or the error with Try again. The screen only calls back, and the caller's
 * handlers decide what each button does.
 */
package com.bradalia.luna.alarms.hub_setup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bradalia.luna.R
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModel
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.utils.viewmodel.UiState

/** The hub being set up in a house: progress, then the hub made, or the error with a retry. */
object HubSetupScreen {
    @Composable
    fun Content(
        state: UiState<AlarmHub>,
        houseName: String,
        quitSetup: () -> Unit,
        onContinueClicked: () -> Unit,
        onTryAgainClicked: () -> Unit,
        alarmDeviceViewModel: AlarmDeviceSetupDataViewModel,
        hubViewModel: HubSetupViewModel,
    ) {
        Column(Modifier.padding(16.dp)) {
            TextButton(onClick = quitSetup) { Text(stringResource(R.string.alarm_hub_quit_setup)) }
            // The serial comes from the device setup view model's hub, not from the state, so the
            // title shows even while loading or after a failure.
            Text(stringResource(R.string.alarm_hub_setup_title, alarmDeviceViewModel.hub.serial, houseName))
            // Exactly one branch is drawn per state. A new state value from the caller replaces it
            // on recomposition.
            when (state) {
                is UiState.Loading -> Text(stringResource(R.string.alarm_hub_setting_up))
                is UiState.Success -> {
                    Text(stringResource(R.string.alarm_hub_set_up))
                    Button(onClick = onContinueClicked) { Text(stringResource(R.string.alarm_continue)) }
                }
                is UiState.Failure -> {
                    // An error with no message falls back to the generic error string, so the
                    // failure line is never blank.
                    Text(state.error.message ?: stringResource(R.string.alarm_error))
                    Button(onClick = onTryAgainClicked) { Text(stringResource(R.string.alarm_try_again)) }
                }
            }
        }
    }
}
