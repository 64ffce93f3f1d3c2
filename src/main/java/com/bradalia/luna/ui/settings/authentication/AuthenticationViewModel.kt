/*
 * Drives the settings authentication flow for one lock and reports each stage through LiveData.
 * The init block loads the lock on a coroutine and builds a LockAuthenticator from it.
 * startAuthentication then records a PendingAuthenticationOperation and posts either an Intent for
 * the UI to launch or an error. onAuthenticationResult takes the launched activity's result code
 * and checks it against that pending operation. The calls must come in that order, since lock,
 * authenticator and pendingAuthenticationOperation are lateinit and are only set by those earlier
 * steps.
 */
package com.bradalia.luna.ui.settings.authentication

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.Lock
import com.bradalia.luna.utils.Outcome
import com.bradalia.luna.utils.viewmodel.Resource
import kotlinx.coroutines.launch
import unnamed.AuthenticationError
import unnamed.AuthenticationOperation
import unnamed.LockAuthenticator
import unnamed.LockRepository
import unnamed.PendingAuthenticationOperation
import unnamed.u20

class AuthenticationViewModel(
    val lockId: String,
    val lockRepository: LockRepository,
    private val dispacher: u20
) : ViewModel() {

    private lateinit var lock: Lock
    private lateinit var authenticator: LockAuthenticator
    private lateinit var pendingAuthenticationOperation: PendingAuthenticationOperation

    private var _lockResult: MutableLiveData<Resource<Boolean>> = MutableLiveData()
    val lockResult: LiveData<Resource<Boolean>>
        get() = _lockResult

    init {
        // Runs the repository lookup on the context passed in, which is why results are published
        // with postValue rather than setValue.
        viewModelScope.launch(dispacher) {
            val lock = lockRepository.getLock(lockId)
            // lockResult is only posted here, when the lock is missing; on success, lock and
            // authenticator are set without posting anything.
            if (lock == null) {
                _lockResult.postValue(
                    Resource.Error.create("Failure to fetch lock from db")
                )
                return@launch
            }

            this@AuthenticationViewModel.lock = lockRepository.getLock(lockId)!!
            this@AuthenticationViewModel.authenticator =
                LockAuthenticator(lockRepository.getLock(lockId)!!)

        }

    }

    /**
     * Starts as Loading so observers see a pending state before any activity result arrives.
     */
    private var _authResult: MutableLiveData<Resource<Boolean>> =
        MutableLiveData(Resource.Loading.create())
    val authResult: LiveData<Resource<Boolean>>
        get() = _authResult

    private var _authIntent: MutableLiveData<Resource<Intent>> = MutableLiveData()
    val authIntent: LiveData<Resource<Intent>>
        get() = _authIntent

    fun startAuthentication() {
        val token = AuthenticationOperation.Settings()
        pendingAuthenticationOperation = PendingAuthenticationOperation(lockId, token, System.currentTimeMillis())
        when (val authResult = authenticator.authenticate(token)) {
            is Outcome.Success -> _authIntent.postValue(
                Resource.Success.create(authResult.value)
            )

            is Outcome.Failure -> when (authResult.error) {
                is AuthenticationError.NotConfigured -> {
                    _authIntent.postValue(
                        Resource.Error.create("Auth not configured")
                    )
                }

                else -> {
                    _authIntent.postValue(
                        Resource.Error.create("Failure to start authentication")
                    )
                }
            }
        }
    }

    fun onAuthenticationResult(resultCode: Int) {
        val authResult = resultCode == Activity.RESULT_OK
        // Fails early when the lock has not been loaded yet
        val currentLock = lock
        // Success needs both RESULT_OK and a pending operation that isValidFor the loaded lock.
        // Anything else, including a cancelled activity, posts the same error.
        if (authResult && pendingAuthenticationOperation.isValidFor(currentLock)) {
            _authResult.postValue(
                Resource.Success.create(true)
            )
        } else {
            _authResult.postValue(
                Resource.Error.create("Failure to authenticate user")
            )
        }
    }

}
