package com.bradalia.luna.alarms.deviceSettings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.alarms.model.KeyFob
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.alarms.model.SecurityArea
import com.bradalia.luna.repository.AlarmRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The hub whose settings are shown, kept up to date from the hub updates the repository publishes. */
class AlarmDeviceSettingsViewModel(private val repository: AlarmRepository) : ViewModel() {
    private val hub = MutableStateFlow(AlarmHub())
    private val startingUp = MutableStateFlow(true)
    private val areas = MutableStateFlow<List<SecurityArea>>(emptyList())
    private var hubId = ""
    private val device = MutableStateFlow(KeyFob())
    private val deviceUi = MutableStateFlow<UiState<KeyFob>?>(null)

    init {
        viewModelScope.launch {
            AlarmRepository.hubUpdates.collect { updated ->
                if (updated.ID == hubId) {
                    hub.value = updated
                    areas.value = updated.areas
                    startingUp.value = false
                }
            }
        }
    }

    fun alarmHub(): StateFlow<AlarmHub> = hub

    fun alarmHubState(): StateFlow<AlarmHub> = hub

    fun deviceSettingsState(): StateFlow<AlarmHub> = hub

    /** True until the hub has been read from the server. */
    fun showStartUpHubScreen(): StateFlow<Boolean> = startingUp

    fun securityAreas(): StateFlow<List<SecurityArea>> = areas

    /** Shows this hub; its settings arrive once it is read. */
    fun selectHub(hubId: String) {
        this.hubId = hubId
        viewModelScope.launch(Dispatchers.IO) { repository.getAlarmHub(hubId) }
    }

    /** The device (a key fob) whose settings are shown, and whether one has been chosen. */
    fun alarmDevice(): StateFlow<KeyFob> = device

    fun selectedDeviceState(): StateFlow<KeyFob> = device

    fun alarmDeviceUiState(): StateFlow<UiState<KeyFob>?> = deviceUi

    fun selectDevice(keyFob: KeyFob) {
        device.value = keyFob
        deviceUi.value = UiState.Success.create(keyFob)
        if (keyFob.hubId != hubId) selectHub(keyFob.hubId)
    }

    /** The key fob (its user's credentials) arms and disarms this area from now on. */
    fun setKeyFobSecurityArea(keyFob: KeyFob?, securityArea: SecurityArea) {
        val fob = keyFob ?: return
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { repository.setCredentialAreas(fob.credentialId, listOf(securityArea.id)) }
                .onSuccess { selectDevice(fob.copy(areas = it.areas)) }
        }
    }

    fun updateHub(changed: AlarmHub) {
        viewModelScope.launch(Dispatchers.IO) { runCatching { repository.updateHub(changed) } }
    }
}

class AlarmDeviceSettingsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AlarmDeviceSettingsViewModel(AlarmRepository()) as T
}
