/*
 * Builds the view model for the settings of a pair of locks. The two lock ids come in through the
 * constructor, and the two repositories are filled by field injection while the factory is being
 * constructed. create then passes all four, plus the IO dispatcher, to
 * DualLockSettingsFragmentViewModel.
 */
package com.bradalia.luna.ui.settings.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import com.bradalia.luna.repository.DualLockRepository
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.LockRepository

@StabilityInferred(parameters = 0)
class DualLockSettingsFragmentViewModelFactory constructor(
    private val primaryLockId: String,
    private val secondaryLockId: String,
) : ViewModelProvider.Factory {
    @Inject
    lateinit var lockRepository: LockRepository
    @Inject
    lateinit var dualLockRepository: DualLockRepository

    init {
        // Injection runs in init so both lateinit repositories are set before create reads them;
        // reading either one unset would throw UninitializedPropertyAccessException.
        Injector.get().inject(this)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DualLockSettingsFragmentViewModel(
            primaryLockId,
            secondaryLockId,
            lockRepository,
            dualLockRepository,
            Dispatchers.IO
        ) as T
    }
}
