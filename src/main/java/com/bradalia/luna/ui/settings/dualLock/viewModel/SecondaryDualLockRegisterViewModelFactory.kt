/*
 * Builds SecondaryDualLockRegisterViewModel from the two lock ids it receives and repositories
 * filled by field injection. It passes Dispatchers.IO, so the view model's fetches run off the
 * main thread.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import com.bradalia.luna.repository.DeviceResourceRepository
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.LockRepository
import kotlinx.coroutines.Dispatchers

class SecondaryDualLockRegisterViewModelFactory(
    private val primaryLockId: String,
    private val secondaryLockId: String
) : ViewModelProvider.Factory {
    @Inject
    lateinit var lockRepository: LockRepository

    @Inject
    lateinit var deviceResourceRepository: DeviceResourceRepository

    init {
        // Injection runs during construction, so both lateinit fields are set before create can
        // read them.
        Injector.get().inject(this)
    }

    /**
     * modelClass is not checked; the result is cast to T unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SecondaryDualLockRegisterViewModel(
            primaryLockId,
            secondaryLockId,
            lockRepository,
            deviceResourceRepository,
            Dispatchers.IO
        ) as T
    }
}
