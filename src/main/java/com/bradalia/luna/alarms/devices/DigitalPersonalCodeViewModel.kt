/*
 * Every call funnels through load. It sets the target flow to Loading, runs the work on the IO
 * dispatcher, then sets Success with the result or Failure with the exception's message. Reading
 * the hub feeds uiState and securityAreas, while all credential calls share operationState. Each
 * credential response is stored by received.
 */
package com.bradalia.luna.alarms.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.alarms.data.dto.AlarmCredentialType
import com.bradalia.luna.alarms.data.dto.CredentialsResponse
import com.bradalia.luna.alarms.model.SecurityArea
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.repository.AlarmRepository
import com.bradalia.luna.utils.viewmodel.UiState
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A user's credentials on a hub: the hub and its security areas are read first ([CodeUiState.Refresh]),
 * then the user's credentials ([CodeUiState.KeyFobState]); codes are saved or deactivated and the
 * areas a credential arms and disarms changed, each change sending [requestBody].
 */
class DigitalPersonalCodeViewModel(private val api: ApiClient, private val repository: AlarmRepository) : ViewModel() {

    sealed class CodeUiState {
        object Refresh : CodeUiState()
        data class KeyFobState(val credential: CredentialsResponse) : CodeUiState()
    }

    /**
     * The state starts in Loading, so progress shows until a read finishes; reset puts it back
     * there.
     */
    private val state = MutableStateFlow<UiState<CodeUiState>>(UiState.Loading.create())
    private val areas = MutableStateFlow<List<SecurityArea>>(emptyList())
    /**
     * This mirrors credentialsResponse as a flow; received sets both together.
     */
    private val current = MutableStateFlow<CredentialsResponse?>(null)
    /**
     * Null until the first fetch, save or deactivation, and null again after reset.
     */
    private val operation = MutableStateFlow<UiState<String>?>(null)

    val uiState: StateFlow<UiState<CodeUiState>> get() = state

    /** The changes the next update sends. */
    val requestBody = JsonObject()

    /**
     * Only received and reset write this, so it holds the latest response from any credential
     * call.
     */
    var credentialsResponse: CredentialsResponse? = null
        private set

    fun requestBody(): JsonObject = requestBody

    fun securityAreas(): StateFlow<List<SecurityArea>> = areas

    fun currentCredentials(): CredentialsResponse? = credentialsResponse

    fun credentials(): CredentialsResponse? = credentialsResponse

    /** The user's credentials as last read or changed. */
    fun credentialsState(): StateFlow<CredentialsResponse?> = current

    /** The last save ("saved") or deactivation ("deactivated"), or its failure. */
    fun operationState(): StateFlow<UiState<String>?> = operation

    fun fetchAlarm(alarmId: String) = load(state) {
        // A missing hub becomes an exception, which load turns into a Failure with the message "No
        // hub <id>".
        val hub = repository.getAlarmHub(alarmId) ?: throw IllegalStateException("No hub $alarmId")
        // The areas are published before the state turns Success, so a screen reacting to Refresh
        // already sees the new list.
        areas.value = hub.areas
        CodeUiState.Refresh
    }

    fun fetchUserCredentials(alarmId: String, userId: String) = load(state) {
        CodeUiState.KeyFobState(received(api.getUserCredentials(alarmId, userId)))
    }

    fun personalCodeState(): StateFlow<CredentialsResponse?> = current

    /** The user's credentials on this hub (deviceId) read again. */
    fun loadPersonalCode(deviceId: String) = fetchUserCredentials(deviceId, credentialsResponse?.userId.orEmpty())

    fun fetchCredentials(credentialId: String) = load(operation) {
        received(api.getCredentials(credentialId))
        "fetched"
    }

    fun updateCredential(userId: String, deviceId: String) = load(operation) {
        received(api.updateUserCredentials(deviceId, userId, takeRequestBody()))
        "saved"
    }

    fun updateCredentials(credentialId: String, userId: String, refresh: Boolean) = load(operation) {
        // With refresh, the credentials are read again for the hub named in the update's response,
        // and that answer is kept instead of the update's own response.
        val updated = api.updateCredentials(credentialId, takeRequestBody())
        received(if (refresh) api.getUserCredentials(updated.deviceId, userId) else updated)
        "saved"
    }

    fun deactivateCredential(userId: String, deviceId: String, type: AlarmCredentialType) = load(operation) {
        // type.value sends the server's name, so PinCode goes as "pin".
        received(api.deleteUserCredential(deviceId, userId, type.value))
        "deactivated"
    }

    /**
     * The security areas and any fields waiting in requestBody are left as they are.
     */
    fun reset() {
        credentialsResponse = null
        current.value = null
        operation.value = null
        state.value = UiState.Loading.create()
    }

    private fun received(credentials: CredentialsResponse): CredentialsResponse {
        credentialsResponse = credentials
        current.value = credentials
        return credentials
    }

    /**
     * A deep copy is sent and every key is removed from the shared object, so the next update
     * starts empty. For example, a body holding code and areas is sent with both, and requestBody
     * is {} afterwards. The fields are taken before the request, so they are gone even if it
     * fails.
     */
    private fun takeRequestBody(): JsonObject = requestBody.deepCopy().also { body -> body.keySet().forEach { requestBody.remove(it) } }

    /**
     * target accepts any supertype of UiState<T>, so the same helper feeds state
     * (UiState<CodeUiState>) and operation (UiState<String>?).
     */
    private fun <T> load(target: MutableStateFlow<in UiState<T>>, work: suspend () -> T) {
        // Loading is set before the coroutine starts, so observers see it at once.
        target.value = UiState.Loading.create()
        viewModelScope.launch(Dispatchers.IO) {
            val result: UiState<T> = try {
                UiState.Success.create(work())
            } catch (e: Exception) {
                // Only the message is kept; the exception itself is dropped.
                UiState.Failure.createEvent(e.message)
            }
            target.value = result
        }
    }
}

class DigitalPersonalCodeViewModelFactory : ViewModelProvider.Factory {
    /**
     * Each view model gets its own REST client and repository.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DigitalPersonalCodeViewModel(ApiClient(AugustAPIRestAdapter.getAugustAPI()), AlarmRepository()) as T
}
