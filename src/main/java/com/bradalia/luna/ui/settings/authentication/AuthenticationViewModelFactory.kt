/*
 * Builds AuthenticationViewModel instances for one lock id, supplying an injected LockRepository.
 */
package com.bradalia.luna.ui.settings.authentication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import unnamed.Injector
import unnamed.LockRepository
import unnamed.Sk0

class AuthenticationViewModelFactory(private val lockId: String) : ViewModelProvider.Factory {
    init {
        // Field injection runs in init, so lockRepository is set before any create call reads it.
        Injector.component().inject(this)
    }

    @Inject
    lateinit var lockRepository : LockRepository

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return AuthenticationViewModel(lockId, lockRepository, Sk0.b()) as T
    }
}
