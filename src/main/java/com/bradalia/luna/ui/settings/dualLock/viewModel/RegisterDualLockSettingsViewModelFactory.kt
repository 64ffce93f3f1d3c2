/*
 * Builds RegisterDualLockSettingsViewModel for a primary and a secondary lock id, using an
 * injected LockRepository and the IO dispatcher.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.LockRepository
import kotlinx.coroutines.Dispatchers

class RegisterDualLockSettingsViewModelFactory(
    private val primaryLockId: String,
    private val secondaryLockId: String
) : ViewModelProvider.Factory {

    @Inject
    lateinit var lockRepository: LockRepository

    init {
        // Injection runs at construction, filling lockRepository before create reads it.
        Injector.get().inject(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RegisterDualLockSettingsViewModel(
            primaryLockId = primaryLockId,
            secondaryLockId = secondaryLockId,
            lockRepository = lockRepository,
            dispatcher = Dispatchers.IO
        ) as T
    }
}
