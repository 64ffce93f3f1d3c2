/*
 * Builds TryOutDualLockRegisterViewModel from the two lock ids, the tryOutType string, a Context
 * and an injected LockRepository. It passes Dispatchers.IO as the view model's dispatcher.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.LockRepository
import kotlinx.coroutines.Dispatchers

class TryOutDualLockRegisterViewModelFactory(
    private val primaryLockId: String,
    private val secondaryLockId: String,
    private val tryOutType: String,
    private val context: Context
) : ViewModelProvider.Factory {

    @Inject
    lateinit var lockRepository: LockRepository

    init {
        // Fills lockRepository during construction so it is ready before create runs.
        Injector.get().inject(this)
    }

    /**
     * Ignores modelClass and casts the new view model to T unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TryOutDualLockRegisterViewModel(
            primaryLockId,
            secondaryLockId,
            tryOutType,
            context,
            lockRepository,
            Dispatchers.IO
        ) as T
    }
}
