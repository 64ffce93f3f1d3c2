/*
 * Runs the server calls for creating a hub and removing one on the IO dispatcher. Each result is
 * published as a UiState in its own StateFlow. Each call first puts its flow back to Loading, then
 * replaces it with Success or Failure when the repository call returns or throws.
 */
package com.bradalia.luna.alarms.hub_setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.repository.AlarmRepository
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Sets a hub up in a house ([hubState]) or removes it from the account ([uiState]). */
class HubSetupViewModel(private val repository: AlarmRepository) : ViewModel() {
    /**
     * Both flows start as Loading before any call is made, so a screen collecting them shows
     * progress until the first result.
     */
    private val hub = MutableStateFlow<UiState<AlarmHub>>(UiState.Loading.create())
    private val removal = MutableStateFlow<UiState<Unit>>(UiState.Loading.create())

    val hubState: StateFlow<UiState<AlarmHub>> get() = hub
    val uiState: StateFlow<UiState<Unit>> get() = removal

    fun submit(request: HubSetupRequest) {
        // Reset before launching so a retry after a failure shows progress again right away.
        hub.value = UiState.Loading.create()
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception from the repository becomes a Failure carrying its message, so the
            // flow always ends in Success or Failure.
            hub.value = runCatching { UiState.Success.create(repository.createHub(request)) }
                .getOrElse { UiState.Failure.createEvent(it.message) }
        }
    }

    fun removeHub(hubId: String) {
        removal.value = UiState.Loading.create()
        viewModelScope.launch(Dispatchers.IO) {
            removal.value = runCatching { UiState.Success.create(repository.removeHub(hubId)) }
                .getOrElse { UiState.Failure.createEvent(it.message) }
        }
    }
}

/**
 * Builds a HubSetupViewModel with a new AlarmRepository whatever class is asked for. The cast is
 * unchecked, so callers must ask for HubSetupViewModel.
 */
class HubSetupViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HubSetupViewModel(AlarmRepository()) as T
}
