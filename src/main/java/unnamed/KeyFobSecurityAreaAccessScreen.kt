/*
 * Shows a back button, a title with the key fob credential's code when there is one, and a button
 * for each hub area. The view model's selected device is passed up whenever it changes. Tapping an
 * area only reports it, so the check marks move only when the caller supplies a new allNameTag.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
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
import com.bradalia.luna.alarms.data.dto.AlarmCredentialType
import com.bradalia.luna.alarms.data.dto.CredentialsResponse
import com.bradalia.luna.alarms.deviceSettings.AlarmDeviceSettingsViewModel
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.alarms.model.KeyFob
import com.bradalia.luna.alarms.model.SecurityArea

/**
 * The hub's security areas, those the key fob arms and disarms ([allNameTag]) marked; picking one
 * gives it to the key fob, whose areas are handed back once the server has them.
 */
@Composable
fun KeyFobSecurityAreaAccessScreen(
    allNameTag: List<String>,
    currentKeyFobNameTag: CredentialsResponse?,
    onBack: () -> Unit,
    onSecureAreaTagChanged: (KeyFob?) -> Unit,
    onSecurityAreaChanged: (SecurityArea) -> Unit,
    deviceAlarmSettings: AlarmHub,
    @Suppress("UNUSED_PARAMETER") statusBarColor: Int,
    rubySettingsViewModel: AlarmDeviceSettingsViewModel,
) {
    val keyFob by rubySettingsViewModel.selectedDeviceState().collectAsState()
    // The effect runs on first composition and again whenever keyFob changes by equality, so a
    // null selection is passed up too.
    LaunchedEffect(keyFob) { onSecureAreaTagChanged(keyFob) }
    Column(Modifier.padding(16.dp)) {
        TextButton(onClick = onBack) { Text(stringResource(R.string.alarm_back)) }
        // Only the first credential whose type matches the KeyFob value gives the title; with no
        // response, no list or no match, the title is left out.
        currentKeyFobNameTag?.credentialList?.firstOrNull { it.type == AlarmCredentialType.KeyFob.value }
            ?.let { Text(stringResource(R.string.key_fob_title, it.code)) }
        // An area is marked when its id, not its name, is in allNameTag.
        deviceAlarmSettings.areas.forEach { area ->
            TextButton(onClick = { onSecurityAreaChanged(area) }) { Text(area.name + if (area.id in allNameTag) " ✓" else "") }
        }
    }
}
