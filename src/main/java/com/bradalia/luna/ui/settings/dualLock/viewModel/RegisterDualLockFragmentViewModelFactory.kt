/*
 * Carries the primary and secondary lock ids and the three together-flags into
 * RegisterDualLockFragmentViewModel, adding an injected dual-lock repository, an injected lock
 * repository and the IO dispatcher.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.DualLockRepository
import com.bradalia.luna.repository.LockRepository
import kotlinx.coroutines.Dispatchers

class RegisterDualLockFragmentViewModelFactory(
    private val primaryDualLockId: String,
    private val secondaryDualLockId: String,
    private val unLockTogether: Boolean,
    private val lockTogether: Boolean,
    private val secureLockTogether: Boolean,
) : ViewModelProvider.Factory {

    @Inject
    lateinit var dualLockRepository: DualLockRepository

    @Inject
    lateinit var lockRepository: LockRepository

    init {
        // Injection runs at construction, so both lateinit repositories are filled before create
        // passes them on.
        Injector.get().inject(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked. The arguments are positional, so their order must match that
        // constructor's parameter order, and swapping two of the Boolean flags would still
        // compile.
        return RegisterDualLockFragmentViewModel(
            primaryDualLockId,
            secondaryDualLockId,
            unLockTogether,
            lockTogether,
            secureLockTogether,
            dualLockRepository,
            lockRepository,
            Dispatchers.IO
        ) as T
    }
}
