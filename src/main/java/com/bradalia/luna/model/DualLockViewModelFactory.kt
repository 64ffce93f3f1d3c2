/*
 * Builds a DualLockViewModel for one Lock. It fills its two repository fields by field injection
 * during construction, so both are set before create can run. create returns that view model
 * whatever class is requested, cast unchecked to T.
 */
package com.bradalia.luna.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import unnamed.DualLockRepository
import unnamed.ExternalBleTraceRepositoryProvider
import unnamed.Injector
import unnamed.LockRepository

class DualLockViewModelFactory(
    val lock: Lock
) : ViewModelProvider.Factory {

    @Inject
    lateinit var lockRepository: LockRepository

    @Inject
    lateinit var dualLockRepository: DualLockRepository

    init {
        // Must run in init. Reading either lateinit field before injection throws
        // UninitializedPropertyAccessException.
        Injector.get().inject(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DualLockViewModel(
            lock = lock,
            repository = lockRepository,
            dualLockRepository = dualLockRepository,
            externalBleTraceRepository = ExternalBleTraceRepositoryProvider.get()
        ) as T
    }
}
