/*
 * Draws the factory-reset progress from one UiState. Loading says the hub is being removed,
 * Success offers going home, and Failure shows the error with a start-over button. The close
 * button above and the help button below appear in every state.
 */
package com.bradalia.luna.alarms.deviceSettings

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
import com.bradalia.luna.utils.viewmodel.UiState

/** The hub's removal from the account: progress, done (home or help), or failed (start over). */
@Composable
fun show(
    uiState: UiState<Unit>,
    onGoToHome: () -> Unit,
    onStartOver: () -> Unit,
    onGetHelp: () -> Unit,
    onXClicked: () -> Unit,
) {
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onXClicked) { Text(stringResource(R.string.alarm_close)) }
        // Only the state part changes with uiState; the close and help buttons around it stay the
        // same.
        when (uiState) {
            is UiState.Loading -> Text(stringResource(R.string.alarm_hub_removing))
            is UiState.Success -> {
                Text(stringResource(R.string.alarm_hub_removed))
                // Going home is offered only once the removal has succeeded.
                Button(onClick = onGoToHome) { Text(stringResource(R.string.alarm_go_home)) }
            }
            is UiState.Failure -> {
                // The generic error text is used when the failure carries no message.
                Text(uiState.error.message ?: stringResource(R.string.alarm_error))
                Button(onClick = onStartOver) { Text(stringResource(R.string.alarm_start_over)) }
            }
        }
        TextButton(onClick = onGetHelp) { Text(stringResource(R.string.alarm_get_help)) }
    }
}
