/*
 * Adds or removes a device on a hub through ApiClient and reports each change through one
 * StateFlow; the factory below builds the client from the shared REST adapter.
 */
package com.bradalia.luna.ui.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** A device (a key fob) joined to the house's hub by its serial, or taken off it; the state tells the last change's outcome. */
class AddingDeviceToHouseViewModel(private val api: ApiClient) : ViewModel() {
    /**
     * Null before the first change; afterwards Loading, then Success or Failure.
     */
    private val state = MutableStateFlow<UiState<String>?>(null)

    fun deviceState(): StateFlow<UiState<String>?> = state

    fun addDevice(hubId: String, serial: String) = change { api.addHubDevice(hubId, serial); "added" }

    fun removeDevice(hubId: String, serial: String) = change { api.removeHubDevice(hubId, serial); "removed" }

    private fun change(work: suspend () -> String) {
        // Set on the caller's thread before launching, so observers see loading at once.
        state.value = UiState.Loading.create()
        viewModelScope.launch(Dispatchers.IO) {
            // Success carries "added" or "removed", and a failure carries the exception's message
            // as an event. Overlapping changes share this state, so the last one to finish wins.
            state.value = try {
                UiState.Success.create(work())
            } catch (e: Exception) {
                UiState.Failure.createEvent(e.message)
            }
        }
    }
}

class AddingDeviceToHouseViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AddingDeviceToHouseViewModel(ApiClient(AugustAPIRestAdapter.getAugustAPI())) as T
}
