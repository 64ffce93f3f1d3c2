/*
 * Builds ChooseDualLockViewModel for a ViewModelProvider. The three repositories are filled by
 * field injection when the factory is constructed, and the view model's coroutines run on
 * Dispatchers.IO.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import com.bradalia.luna.repository.DualLockRepository
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.LockRepository

class ChooseDualLockViewModelFactory(
  val primaryLockId: String?
) : ViewModelProvider.Factory {

  @Inject
  lateinit var houseRepository: HouseRepository

  @Inject
  lateinit var lockRepository: LockRepository

  @Inject
  lateinit var dualLockRepository: DualLockRepository

  /**
   * Must finish before create, which reads the lateinit repository fields.
   */
  init {
    Injector.get()
      .inject(this)
  }

  /**
   * Returns this view model whatever modelClass is requested.
   */
  override fun <T : ViewModel> create(modelClass: Class<T>): T = ChooseDualLockViewModel(
    houseRepository = houseRepository,
    lockRepository = lockRepository,
    dualLockRepository = dualLockRepository,
    primaryDualLockId = primaryLockId,
    dispatcher = Dispatchers.IO
  ) as T
}
