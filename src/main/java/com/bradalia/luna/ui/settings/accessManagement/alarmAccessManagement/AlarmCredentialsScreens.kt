/*
 * Holds stateless Compose screens for a user's alarm credentials, driven by callbacks and by state
 * flows of DigitalPersonalCodeViewModel. ManageUserAlarmCodeScreen shows a locked notice, a
 * spinner, or AlarmCodeEditor with a deactivate button. The editor shows the outcome of the view
 * model's last operation. UserAreaAccessContent lists an "all areas" row plus one row per security
 * area and hands fresh credentials to onSuccess.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bradalia.luna.R
import com.bradalia.luna.alarms.data.dto.CredentialsResponse
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.alarms.model.SecurityArea
import com.bradalia.luna.utils.viewmodel.UiState

@Composable
fun LoadingIndicator() {
    CircularProgressIndicator(Modifier.padding(16.dp))
}

/** A code field with its save button, and what became of the last save or deactivation. */
@Composable
fun AlarmCodeEditor(viewModel: DigitalPersonalCodeViewModel, code: String, onCodeChange: (String) -> Unit, onSave: (String) -> Unit) {
    // collectAsState recomposes this editor whenever the operation state changes.
    // ManageUserAlarmCodeScreen collects the same flow.
    val operation by viewModel.operationState().collectAsState()
    OutlinedTextField(value = code, onValueChange = onCodeChange, label = { Text(stringResource(R.string.alarm_code)) })
    Button(onClick = { onSave(code) }) { Text(stringResource(R.string.alarm_save)) }
    // Only a Success whose data is "saved" shows a message; another Success, such as
    // "deactivated", shows nothing here.
    when (val done = operation) {
        is UiState.Success -> if (done.data == "saved") Text(stringResource(R.string.alarm_code_saved))
        is UiState.Failure -> Text(done.error.message ?: stringResource(R.string.alarm_error))
        else -> {}
    }
}

/** A user's alarm code: change and save it, or deactivate it. */
@Composable
fun ManageUserAlarmCodeScreen(
    viewModel: DigitalPersonalCodeViewModel,
    isLocked: Boolean,
    isLoading: Boolean,
    currentCode: String,
    statusBarColor: Int,
    onSaveCode: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onDeactivateCode: () -> Unit,
    onNavigateBack: () -> Unit,
    onCodeDeactivated: () -> Unit,
) {
    val operation by viewModel.operationState().collectAsState()
    // The effect restarts only when the operation value changes. A recomposition with the same
    // "deactivated" state does not call onCodeDeactivated again.
    LaunchedEffect(operation) {
        if ((operation as? UiState.Success)?.data == "deactivated") onCodeDeactivated()
    }
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onNavigateBack) { Text(stringResource(R.string.alarm_back)) }
        // Locked takes precedence over loading, so a locked code never shows the spinner or the
        // editor.
        if (isLocked) {
            Text(stringResource(R.string.alarm_code_locked))
        } else if (isLoading) {
            LoadingIndicator()
        } else {
            AlarmCodeEditor(viewModel, currentCode, onCodeChange, onSaveCode)
            Button(onClick = onDeactivateCode) { Text(stringResource(R.string.alarm_code_deactivate)) }
        }
    }
}

/** The hub's security areas; the one the user's code arms and disarms is marked, or all areas. */
@Composable
fun UserAreaAccessContent(
    accessList: List<String>,
    securityAreas: List<SecurityArea>,
    onBackClicked: () -> Unit,
    onAreaChange: (SecurityArea?) -> Unit,
    statusBarColor: Int,
    mViewModel: DigitalPersonalCodeViewModel,
    onSuccess: (CredentialsResponse) -> Unit,
) {
    val credentials by mViewModel.credentialsState().collectAsState()
    // onSuccess runs each time a new non-null credentials value arrives, and is not repeated on
    // recompositions that keep the same value.
    LaunchedEffect(credentials) { credentials?.let(onSuccess) }
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onBackClicked) { Text(stringResource(R.string.alarm_back)) }
        // Tapping this row passes null, meaning every area. It is ticked when accessList is empty.
        TextButton(onClick = { onAreaChange(null) }) {
            Text(stringResource(R.string.alarm_all_areas) + if (accessList.isEmpty()) " ✓" else "")
        }
        // Each area is ticked when its id is in accessList, so several areas can be ticked
        // together with the "all areas" row unticked.
        securityAreas.forEach { area ->
            TextButton(onClick = { onAreaChange(area) }) { Text(area.name + if (area.id in accessList) " ✓" else "") }
        }
    }
}
