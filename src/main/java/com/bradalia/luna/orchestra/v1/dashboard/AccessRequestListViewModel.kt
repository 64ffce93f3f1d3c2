/*
 * Drives a screen listing access requests. On creation it fetches the user from the repository and
 * publishes whether they are enrolled in Orchestra services. Only for enrolled users does it then
 * load the access list and log an analytics event naming the outcome. Both results flow out as
 * UiState values in two state flows, each starting as Loading. Header text is chosen separately
 * and synchronously from the locally stored enrollment flag, not from the fetched user.
 */
package com.bradalia.luna.orchestra.v1.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.R
import com.bradalia.luna.model.User
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bradalia.luna.orchestra.v1.data.AccessRequestRepository
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.orchestra.v1.data.UserDataStore

class AccessRequestListViewModel(
    private val repository: AccessRequestRepository,
    private val userDataStore: UserDataStore,
    private val dispatcher: CoroutineDispatcher,
    application: Application,
    private val analyticsLogger: AnalyticsLogger,
) : AndroidViewModel(application) {

    /**
     * Builds every dependency itself and returns the new instance cast to T, whatever modelClass
     * is requested.
     */
    class Factory(
        private val dispatcher: CoroutineDispatcher,
        private val application: Application,
    ) : ViewModelProvider.AndroidViewModelFactory(application) {

        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AccessRequestListViewModel(
                repository = AccessRequestRepository(ApiClient(AugustAPIRestAdapter.getAugustAPI())),
                userDataStore = UserDataStore(application),
                dispatcher = dispatcher,
                application = application,
                analyticsLogger = AnalyticsLogger(),
            ) as T
    }

    /**
     * Stays Loading until checkEnrollment finishes; on an exception it becomes Failure carrying
     * the exception message.
     */
    private val _enrollmentStatus = MutableStateFlow<UiState<Boolean>>(UiState.Loading())
    val enrollmentStatus: MutableStateFlow<UiState<Boolean>>
        get() = _enrollmentStatus

    /**
     * Stays Loading for users who are not enrolled, since the list is never fetched for them.
     */
    private val _accessListState = MutableStateFlow<UiState<List<AccessRequest>>>(UiState.Loading())
    val accessListState: MutableStateFlow<UiState<List<AccessRequest>>>
        get() = _accessListState

    init {
        viewModelScope.launch(dispatcher) {
            checkEnrollment()
        }
    }

    /**
     * Returns a string resource id; a missing current user counts as not enrolled.
     */
    fun getEnrollmentMessage(): Int {
        val user = getCurrentUser()
        val enrolled = user != null && isUserEnrolled(user.userID)

        return if (enrolled) {
            R.string.orchestra_access_requests_header_enrolled_text
        } else {
            R.string.orchestra_access_requests_header_not_enrolled_text
        }
    }

    fun getCurrentUser() = User.currentUser()

    private fun isUserEnrolled(userId: String): Boolean {
        return userDataStore.isEnrolled(userId)
    }

    suspend fun checkEnrollment() {
        try {
            val user = fetchUser()
            val isEnrolled = user.isEnrolledInOrchestraServices()
            _enrollmentStatus.value = UiState.Success(isEnrolled)
            // Users who are not enrolled stop here, so no list request is made and no analytics
            // event is logged.
            if (!isEnrolled) return

            loadAccessList().also {
                return analyticsLogger.logEvent(
                    when (it) {
                        is Result.Failure -> "IHS_list_init_error"
                        is Result.Success -> "IHS_list_init_get_success"
                    }
                )
            }
        } catch (e: Exception) {
            // An exception thrown while fetching the user or the list ends up here and is reported
            // as an enrollment failure.
            _enrollmentStatus.value = UiState.Failure(e.message)
        }
    }

    private suspend fun fetchUser(): User {
        return repository.getUser()
    }

    suspend fun loadAccessList(): Result<List<AccessRequest>> =
        withContext(dispatcher) {
            _accessListState.value = UiState.Loading()
            // Keeps the loading state visible for at least half a second.
            val minDelay =
                viewModelScope.launch {
                    delay(500L)
                }
            val result = repository.getAccessList()
            minDelay.join()
            when (result) {
                is Result.Failure -> {
                    _accessListState.value =
                        UiState.Failure(
                            "Error loading list: ${result.error.message}"
                        )
                }
                is Result.Success -> {
                    _accessListState.value = UiState.Success(result.data)
                }
            }
            // The Result is returned as well as published so checkEnrollment can pick its
            // analytics event.
            return@withContext result
        }
}
