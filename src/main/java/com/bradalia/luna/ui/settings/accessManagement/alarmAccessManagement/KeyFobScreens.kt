/*
 * Holds the key fob flow's Compose screens and one helper. KeyFobSetupScreen leads to a QR scan.
 * KeyFobRegistrationScreen adds the device to the hub, then on an "added" result writes a KeyFob
 * credential for the user, and on a "saved" result opens the details. KeyFobEffect is a plain
 * function that selects a fob from cached credentials in the activity's settings view model, and
 * KeyFobScreen shows the details with buttons routed to callbacks.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.bradalia.luna.R
import com.bradalia.luna.alarms.data.dto.AlarmCredentialType
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModel
import com.bradalia.luna.alarms.devices.AlarmDeviceSetupDataViewModel
import com.bradalia.luna.alarms.devices.DigitalPersonalCodeViewModel
import com.bradalia.luna.alarms.model.KeyFob
import com.bradalia.luna.ui.devices.AddingDeviceToHouseViewModel
import com.bradalia.luna.utils.viewmodel.UiState

/** Setting up a key fob starts with its serial, scanned from its QR code. */
@Composable
fun KeyFobSetupScreen(onNavigateBack: () -> Unit, onScanQrCode: () -> Unit) {
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onNavigateBack) { Text(stringResource(R.string.alarm_back)) }
        Text(stringResource(R.string.key_fob_setup))
        Button(onClick = onScanQrCode) { Text(stringResource(R.string.key_fob_scan)) }
    }
}

/**
 * The key fob being set up is joined to the hub, then to the user's credentials; once both are in,
 * its details open.
 */
@Composable
fun KeyFobRegistrationScreen(
    alarmSetupDataViewModel: AlarmDeviceSetupDataViewModel,
    addingDeviceToHouseViewModel: AddingDeviceToHouseViewModel,
    digitalPersonalCodeViewModel: DigitalPersonalCodeViewModel,
    @Suppress("UNUSED_PARAMETER") statusBarColor: Int,
    navigateBack: () -> Unit,
    navigateToKeyFobDetailsScreen: () -> Unit,
    onGetHelp: () -> Unit,
) {
    // The device is read from the setup view model on every composition, so the serial shown and
    // sent follows that view model's current device.
    val device = alarmSetupDataViewModel.getDevice()
    val added by addingDeviceToHouseViewModel.deviceState().collectAsState()
    val saved by digitalPersonalCodeViewModel.operationState().collectAsState()
    // The flag starts false for each new composition and is set only by the register button. A
    // "saved" state already held by the shared view model therefore does not navigate before the
    // user registers.
    val registering = remember { mutableStateOf(false) }
    // The effect runs once per new value of the add state. Only a Success carrying "added" starts
    // the credential step.
    LaunchedEffect(added) {
        if ((added as? UiState.Success)?.data == "added") {
            digitalPersonalCodeViewModel.requestBody.addProperty("type", AlarmCredentialType.KeyFob.value)
            digitalPersonalCodeViewModel.requestBody.addProperty("serial", device.serial)
            // The user id comes from the credentials last held by the view model, or an empty
            // string when there are none.
            digitalPersonalCodeViewModel.updateCredential(digitalPersonalCodeViewModel.credentials()?.userId.orEmpty(), device.hubId)
        }
    }
    LaunchedEffect(saved) {
        if (registering.value && (saved as? UiState.Success)?.data == "saved") navigateToKeyFobDetailsScreen()
    }
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = navigateBack) { Text(stringResource(R.string.alarm_back)) }
        Text(stringResource(R.string.key_fob_register_title, device.serial))
        // Each tap repeats the add request, and a later "added" result runs the credential step
        // again.
        Button(onClick = {
            registering.value = true
            addingDeviceToHouseViewModel.addDevice(device.hubId, device.serial)
        }) { Text(stringResource(R.string.key_fob_register)) }
        TextButton(onClick = onGetHelp) { Text(stringResource(R.string.alarm_get_help)) }
        // One shared error line covers a failure of either step, without saying which one failed.
        if (added is UiState.Failure || saved is UiState.Failure) Text(stringResource(R.string.alarm_error))
    }
}

/** Shows the user's key fob on the hub, once; its serial from the user's credentials as last read. */
fun KeyFobEffect(fragment: KeyFobDetailsFragment, alarmDeviceResult: UiState<KeyFob>?, alarmDevice: KeyFob) {
    // This returns early only when a result already exists and the fob has a serial. A null
    // result, or a fob with an empty serial, goes on to selection.
    if (alarmDeviceResult != null && alarmDevice.serial.isNotEmpty()) return
    // The provider is scoped to the activity, so it yields the same view model instances the
    // activity's other screens use.
    val provider = ViewModelProvider(fragment.requireActivity())
    val credentials = provider[DigitalPersonalCodeViewModel::class.java].credentials() ?: return
    // The first credential of key fob type supplies the serial. When there is none, nothing is
    // selected.
    val serial = credentials.credentialList.firstOrNull { it.type == AlarmCredentialType.KeyFob.value }?.code ?: return
    // The fob is built from the credentials' device, user, areas and credential id, so the details
    // reflect the credentials as last read.
    provider[AlarmDeviceSettingsViewModel::class.java].selectDevice(KeyFob(serial, credentials.deviceId, credentials.userId, credentials.areas, credentials.credentialId))
}

/** A key fob's details: its serial and codes, its security areas, unregistering it, help. */
@Composable
fun KeyFobScreen(
    @Suppress("UNUSED_PARAMETER") alarmDeviceSettingsViewModel: AlarmDeviceSettingsViewModel,
    @Suppress("UNUSED_PARAMETER") digitalPersonalCodeViewModel: DigitalPersonalCodeViewModel,
    keypadCodes: List<String>,
    @Suppress("UNUSED_PARAMETER") statusBarColor: Int,
    onClickIcon: () -> Unit,
    onClickBack: () -> Unit,
    onClickGetHelp: () -> Unit,
    onClickAreaAssignedBack: () -> Unit,
    alarmDevice: KeyFob,
) {
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onClickIcon) { Text(stringResource(R.string.alarm_back)) }
        Text(stringResource(R.string.key_fob_title, alarmDevice.serial))
        // Only the number of keypad codes is shown, not the codes themselves.
        Text(stringResource(R.string.key_fob_codes, keypadCodes.size))
        Button(onClick = onClickAreaAssignedBack) { Text(stringResource(R.string.key_fob_areas)) }
        Button(onClick = onClickBack) { Text(stringResource(R.string.key_fob_unregister)) }
        TextButton(onClick = onClickGetHelp) { Text(stringResource(R.string.alarm_get_help)) }
    }
}
