/*
 * Runs an enrollment screen through two state flows: one holds the user's email and enrollment
 * status, the other a pending browser request. Loading the user starts when the view model is
 * built. Locks are fetched from that user only when awaitCompatibleLockResponse first runs, and
 * enroll waits on the same user result. Enrollment moves the status to PENDING, then to SUCCESS or
 * to an error picked from the HTTP code. launchBrowser sets the browser request,
 * markBrowserRequestReturned advances it, and clearBrowserRequest or setGeneralError removes it.
 */
package com.bradalia.luna.orchestra.v1.enrollment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.User
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.utils.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.orchestra.v1.util.DispatcherProvider
import com.bradalia.luna.orchestra.v1.data.OrchestraRepository
import com.bradalia.luna.orchestra.v1.util.ScopeFactory

class OrchestraEnrollmentViewModel(
    private val repository: OrchestraRepository,
    private val analyticsLogger: AnalyticsLogger,
    dispatcher: CoroutineDispatcher?,
) : ViewModel() {

    /**
     * With a dispatcher, ScopeFactory builds the scope on top of the lifecycle scope; with null,
     * the lifecycle scope is used as it is.
     */
    private val viewModelScope = dispatcher?.let { ScopeFactory.create(lifecycleViewModelScope, it) }
        ?: lifecycleViewModelScope

    private val mutableViewState = MutableStateFlow(
        ViewState(
            userEmail = "",
            enrollStatus = EnrollStatus.INIT
        )
    )
    val viewState: StateFlow<ViewState> = mutableViewState.asStateFlow()

    private val mutableBrowserRequest = MutableStateFlow<BrowserRequest?>(null)
    val browserRequest: StateFlow<BrowserRequest?> = mutableBrowserRequest.asStateFlow()

    /**
     * Starts as soon as the view model is built, and every await shares this one result without
     * reloading; a failed load yields null and sets GENERAL_ERROR.
     */
    private val user: Deferred<User?> = viewModelScope.async {
        when (val result = repository.loadUser()) {
            is Result.Success -> {
                mutableViewState.update { it.copy(userEmail = result.data.email) }
                result.data
            }
            is Result.Failure -> {
                mutableViewState.update { it.copy(enrollStatus = EnrollStatus.GENERAL_ERROR) }
                null
            }
        }
    }

    /**
     * Lazy, so locks are requested only once something awaits them; a null user gives an empty
     * list without calling the repository.
     */
    private val locks: Deferred<List<Lock>> = viewModelScope.async(start = CoroutineStart.LAZY) {
        user.await()?.let {
            repository.getLocks(it)
        } ?: emptyList()
    }

    /**
     * True only when the user loaded and at least one lock came back.
     */
    suspend fun awaitCompatibleLockResponse() = locks.await().isNotEmpty()

    fun resetState() {
        mutableViewState.update {
            it.copy(enrollStatus = EnrollStatus.INIT)
        }
    }

    fun clearBrowserRequest() {
        mutableBrowserRequest.value = null
    }

    fun enroll() {
        lifecycleViewModelScope.launch {
            // With no user, returns before touching state, so the status stays as it was, which is
            // GENERAL_ERROR after a failed load unless resetState ran since.
            val user = user.await() ?: return@launch

            mutableViewState.update {
                it.copy(enrollStatus = EnrollStatus.PENDING)
            }

            val enrollStatus = when (val result = repository.enroll(user.userID)) {
                is Result.Failure -> {
                    val cause: Throwable? = result.error
                    // When the error is not an HttpException, the code entry is the text "null".
                    analyticsLogger.log(
                        "IHS_enroll_error",
                        mapOf(
                            "error" to result.error.toString(),
                            "code" to (cause as? HttpException)?.code().toString()
                        )
                    )

                    // For example, an HttpException with code 409 gives ACCOUNT_ALREADY_USED,
                    // while any non-HTTP error has a null code and gives GENERAL_ERROR.
                    when ((cause as? HttpException)?.code()) {
                        412 -> EnrollStatus.ACCOUNT_NOT_FOUND
                        409 -> EnrollStatus.ACCOUNT_ALREADY_USED
                        else -> EnrollStatus.GENERAL_ERROR
                    }
                }
                is Result.Success -> EnrollStatus.SUCCESS
            }

            mutableViewState.update {
                it.copy(enrollStatus = enrollStatus)
            }
        }
    }

    fun setGeneralError() {
        // Drops any open browser request together with setting the error.
        clearBrowserRequest()
        mutableViewState.update {
            it.copy(enrollStatus = EnrollStatus.GENERAL_ERROR)
        }
    }

    fun markBrowserRequestReturned() {
        mutableBrowserRequest.update {
            // Does nothing when no request is pending, since null stays null.
            it?.copy(state = RequestState.RETURNED)
        }
    }

    fun launchBrowser(where: EntryPoint) {
        // Replaces any earlier request, whatever its state.
        mutableBrowserRequest.value = BrowserRequest(
            event = where,
            state = RequestState.LAUNCHED
        )
    }

    enum class EnrollStatus { INIT, PENDING, SUCCESS, GENERAL_ERROR, ACCOUNT_ALREADY_USED, ACCOUNT_NOT_FOUND }

    class Factory(
        private val dispatcher: CoroutineDispatcher = DispatcherProvider.default()
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds a new repository and logger on each call and returns this type whatever
            // modelClass asks for.
            return OrchestraEnrollmentViewModel(
                repository = OrchestraRepository(ApiClient(AugustAPIRestAdapter.getAugustAPI())),
                analyticsLogger = AnalyticsLogger(),
                dispatcher = dispatcher
            ) as T
        }
    }

    data class ViewState(
        val userEmail: String,
        val enrollStatus: EnrollStatus
    )

    data class BrowserRequest(
        val event: EntryPoint,
        val state: RequestState
    )

    enum class EntryPoint { SUBSCRIBE, HARDWARE, SUPPORT }

    enum class RequestState {
        LAUNCHED,
        RETURNED
    }
}
