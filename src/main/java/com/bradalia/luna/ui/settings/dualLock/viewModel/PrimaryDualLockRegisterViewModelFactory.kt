/*
 * Builds PrimaryDualLockRegisterViewModel for one lockId, supplying repositories injected through
 * Injector and the IO dispatcher for its loading coroutine.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.DeviceResourceRepository
import com.bradalia.luna.repository.LockRepository
import kotlinx.coroutines.Dispatchers

class PrimaryDualLockRegisterViewModelFactory(
    private val lockId: String
) : ViewModelProvider.Factory {

    @Inject
    lateinit var lockRepository: LockRepository

    @Inject
    lateinit var deviceResourceRepository: DeviceResourceRepository

    init {
        // Injection runs at construction, so both lateinit repositories are set before create
        // reads them; reading either before this would throw.
        Injector.get().inject(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PrimaryDualLockRegisterViewModel(
            lockId = lockId,
            lockRepository = lockRepository,
            deviceResourceRepository = deviceResourceRepository,
            dispatcher = Dispatchers.IO
        ) as T
    }
}
