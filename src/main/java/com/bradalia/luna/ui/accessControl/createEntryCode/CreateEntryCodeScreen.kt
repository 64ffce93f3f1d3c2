/*
 * Shows the form for creating an entry code for one user. Its view model comes from the
 * composition's owner and allocates a credential whose value prefills the field. Saving goes
 * through saveEntryCode, and a Complete status fires onCreateEntryCode once per change to that
 * status.
 */
package com.bradalia.luna.ui.accessControl.createEntryCode

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bradalia.luna.R
import com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeViewState.Status
import com.bradalia.luna.ui.accessControl.model.UserItem

/**
 * The allocated PIN for the user, which may be changed within the lock's PIN length, and saved;
 * a saved code ends with onCreateEntryCode; a failure shows in a dialog.
 */
@Composable
fun CreateEntryCodeScreen(
    userItem: UserItem?,
    lockName: String,
    onCancel: () -> Unit,
    onCreateEntryCode: () -> Unit,
    onContactSupport: () -> Unit,
) {
    // Needs a ComponentActivity host; any other context makes the cast throw.
    val activity = LocalContext.current as ComponentActivity
    // A null userItem throws IllegalArgumentException in requireNotNull, and its non-null smart
    // cast lets the title below read the name.
    val viewModel: AccessControlCreateEntryCodeViewModel = viewModel(
        factory = AccessControlCreateEntryCodeViewModel.Factory(requireNotNull(userItem), savedStateRegistryOwner = activity)
    )
    val state by viewModel.state.collectAsState()
    // Keyed on the credential: a newly allocated credential resets the field to its value, while
    // edits survive other recompositions.
    var code by remember(state.credential) { mutableStateOf(state.credential?.value.orEmpty()) }
    LaunchedEffect(state.status) {
        if (state.status == Status.Complete) onCreateEntryCode()
    }
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.create_entry_code_title, userItem.fullName, lockName))
        val status = state.status
        if (status == Status.Initial || status == Status.Loading) CircularProgressIndicator()
        // Reset to true each time the status changes to a failure, so a dismissed dialog returns
        // only when the status changes to a failure again.
        var shown by remember(status) { mutableStateOf(status is Status.Failure) }
        if (status is Status.Failure && shown) {
            AlertDialog(
                onDismissRequest = { shown = false },
                title = { Text(stringResource(R.string.access_control_error_title)) },
                text = { Text(stringResource(status.error.message)) },
                confirmButton = { TextButton(onClick = { shown = false }) { Text(stringResource(R.string.all_ok)) } },
                dismissButton = { TextButton(onClick = onContactSupport) { Text(stringResource(R.string.create_entry_code_support)) } },
            )
        }
        // Non-digits are dropped as typed, so pasting 12a4 leaves 124.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.filter(Char::isDigit) },
            label = { Text(stringResource(R.string.create_entry_code_label)) },
        )
        val pinLength = state.pinLength
        // Needs an allocated credential, no save running, a known PIN length and a length in the
        // inclusive range; with min 4 and max 8, 123 keeps the button disabled and 1234 enables
        // it.
        Button(
            onClick = { viewModel.saveEntryCode(code) },
            enabled = state.credential != null && status != Status.Loading && pinLength != null && code.length in pinLength.min..pinLength.max,
        ) { Text(stringResource(R.string.create_entry_code_save)) }
        TextButton(onClick = onCancel) { Text(stringResource(R.string.create_entry_code_cancel)) }
    }
}
