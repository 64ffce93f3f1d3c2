/*
 * Draws the camera setup form until setup starts, then shows the view model's setup state. Edits
 * go to CameraOnboardViewModel through its setters, and the screen re-reads onboardingData after
 * each one to redraw. On Set up, the typed home network and password are handed to setupCamera. A
 * success state triggers the caller's sync-and-navigate once, and cancel stays visible in every
 * state.
 */
package com.bradalia.luna.cameras.onboarding

import android.content.Context
import android.net.wifi.WifiManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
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
import com.bradalia.luna.R
import com.bradalia.luna.model.SetupResourcesResponse
import com.bradalia.luna.ui.common.universal.setup.viewmodel.UniversalDeviceSetupViewModel

/**
 * The camera setup form: the house, the camera's name, the camera's own network (from the phone's
 * Wi-Fi scan), the home network and its password; then the progress or the error of the setup.
 */
object OnboardingScreen {

    @Composable
    fun Content(
        viewModel: CameraOnboardViewModel,
        setupViewModel: UniversalDeviceSetupViewModel,
        capabilities: String,
        setupResources: SetupResourcesResponse,
        onCleanup: () -> Unit,
        onSyncAndNavigate: () -> Unit,
    ) {
        val houses by setupViewModel.houses.collectAsState()
        val setupState by viewModel.setupState.collectAsState()
        val context = LocalContext.current
        // The phone's Wi-Fi scan results are read once when this composable enters composition and
        // are not refreshed. A null list becomes empty, which shows no networks to pick.
        val cameraNetworks = remember {
            (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).scanResults.orEmpty()
        }
        // A local copy of the view model's onboarding data. Assigning it after each setter call is
        // what makes the form recompose with the new house, name or network.
        var data by remember { mutableStateOf(viewModel.onboardingData) }
        // The home network name and password live only in this composable until Set up passes them
        // on.
        var homeSsid by remember { mutableStateOf("") }
        var password by remember { mutableStateOf("") }

        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            Text(stringResource(R.string.camera_onboard_title, capabilities))
            // The collected state is copied into a local value so each branch can smart-cast it.
            when (val state = setupState) {
                is CameraOnboardViewModel.SetupState.Failure -> {
                    Text(stringResource(R.string.camera_onboard_failed, state.error.message.orEmpty()))
                    // The form comes back only when the setup state is null again.
                    Button(onClick = { viewModel.clearSetupState() }) { Text(stringResource(R.string.camera_onboard_retry)) }
                }
                is CameraOnboardViewModel.SetupState.AwaitingCameraOnlineAndOTA ->
                    Text(stringResource(R.string.camera_onboard_waiting_online))
                CameraOnboardViewModel.SetupState.Reset -> Text(stringResource(R.string.camera_onboard_provisioning))
                // LaunchedEffect keyed on Unit calls onSyncAndNavigate once while the success
                // state stays shown, not on every recomposition.
                CameraOnboardViewModel.SetupState.Success -> LaunchedEffect(Unit) { onSyncAndNavigate() }
                null -> {
                    Text(stringResource(R.string.camera_onboard_house, data.houseName))
                    houses.forEach { house ->
                        TextButton(onClick = {
                            viewModel.setHouse(house.name, house.houseID)
                            data = viewModel.onboardingData
                        }) { Text(house.name) }
                    }
                    OutlinedTextField(
                        value = data.cameraName,
                        onValueChange = {
                            viewModel.setCameraName(it)
                            data = viewModel.onboardingData
                        },
                        label = { Text(stringResource(R.string.camera_onboard_name)) },
                    )
                    Text(stringResource(R.string.camera_onboard_camera_network, data.cameraSSID.orEmpty()))
                    cameraNetworks.forEach { network ->
                        TextButton(onClick = {
                            viewModel.setWifiNetwork(network.SSID, network.BSSID)
                            data = viewModel.onboardingData
                        }) { Text(network.SSID) }
                    }
                    OutlinedTextField(homeSsid, { homeSsid = it }, label = { Text(stringResource(R.string.camera_onboard_home_network)) })
                    OutlinedTextField(password, { password = it }, label = { Text(stringResource(R.string.camera_onboard_password)) })
                    // Takes the home network name and password as typed, with no check that they
                    // are filled in.
                    Button(onClick = { viewModel.setupCamera(homeSsid, password) }) { Text(stringResource(R.string.camera_onboard_set_up)) }
                }
            }
            // Cancel is outside the state branches, so it shows in every state.
            TextButton(onClick = onCleanup) { Text(stringResource(R.string.camera_onboard_cancel)) }
        }
    }
}
