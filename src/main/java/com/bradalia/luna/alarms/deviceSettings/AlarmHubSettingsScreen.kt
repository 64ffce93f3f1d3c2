/*
 * Compose screens for a hub's settings: a placeholder while the hub is read, then a column with an
 * editable name, the serial, the firmware version, the security area names, and help and reset
 * buttons. A name edit stays in local state until Save hands onUpdateDevice a copy of the hub with
 * the new name. Every other action only calls back to the caller.
 */
package com.bradalia.luna.alarms.deviceSettings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bradalia.luna.R
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.alarms.model.SecurityArea

/** Shown while the hub is still being read. */
@Composable
fun StartUpHubScreen() {
    Text(stringResource(R.string.alarm_hub_starting_up), Modifier.padding(16.dp))
}

/** A hub's settings: its name, serial, firmware and security areas; renaming, help and factory reset. */
@Composable
fun AlarmHubSettingsScreen(
    hub: AlarmHub,
    onBackClicked: () -> Unit,
    onChangeVolume: (VolumeOption) -> Unit,
    onShowAreas: () -> Unit,
    onUpdateDevice: (AlarmHub) -> Unit,
    onLoadFirmware: (AlarmHub) -> Unit,
    onFactorReset: () -> Unit,
    onEnterNetworkCredentials: () -> Unit,
    securityAreas: List<SecurityArea>,
    onEditLocation: () -> Unit,
    viewModel: AlarmDeviceSettingsViewModel,
    showReTagFeatureFlag: Boolean,
    onInstallationGuideClicked: () -> Unit,
    onTroubleshootClicked: () -> Unit,
    onLinkCamera: (String) -> Unit,
) {
    // Keyed on hub.name, so the typed text starts over whenever a different name arrives, such as
    // after a save is read back. Between such changes it survives recomposition.
    var name by remember(hub.name) { mutableStateOf(hub.name) }
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onBackClicked) { Text(stringResource(R.string.alarm_back)) }
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(stringResource(R.string.alarm_hub_name)) })
        // Only the name differs in the copy; every other field of the hub passes through as
        // received.
        Button(onClick = { onUpdateDevice(hub.copy(name = name)) }) { Text(stringResource(R.string.alarm_save)) }
        Text(stringResource(R.string.alarm_hub_serial, hub.serial))
        // The whole hub is passed, so the callback knows which hub's firmware to load.
        TextButton(onClick = { onLoadFirmware(hub) }) { Text(stringResource(R.string.alarm_hub_firmware, hub.firmwareVersion)) }
        // Only the names are shown, in list order; an empty list shows nothing.
        securityAreas.forEach { Text(it.name) }
        TextButton(onClick = onInstallationGuideClicked) { Text(stringResource(R.string.alarm_hub_installation_guide)) }
        TextButton(onClick = onTroubleshootClicked) { Text(stringResource(R.string.alarm_hub_troubleshoot)) }
        // The button only calls onFactorReset; this screen does nothing else for the reset.
        Button(onClick = onFactorReset) { Text(stringResource(R.string.alarm_hub_factory_reset)) }
    }
}
