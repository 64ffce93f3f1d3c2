/*
 * Builds LockIntegrationModeViewModel for one lock id. It passes in repositories, a URL creator
 * and the reset use case, which are injected into its fields when the factory is constructed.
 * Other model classes are handed to NewInstanceFactory.
 */
package com.bradalia.luna.ui.main.house.lock.integrationMode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import com.bradalia.luna.dagger.BrandedUrlCreator
import com.bradalia.luna.Injector
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.usecase.LockFactoryResetUseCase
import com.bradalia.luna.repository.LockRepository

class LockIntegrationModeViewModelFactory(lockID: String) : ViewModelProvider.NewInstanceFactory() {
  private val lockId = lockID

  /**
   * Filled by the injection in init, so these are set before create can be called.
   */
  @Inject lateinit var lockRepository: LockRepository
  @Inject lateinit var houseRepository: HouseRepository
  @Inject lateinit var brandedUrlCreator: BrandedUrlCreator
  @Inject lateinit var lockFactoryResetUseCase: LockFactoryResetUseCase

  init {
    Injector.get().inject(this)
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // Matches LockIntegrationModeViewModel or any subclass, but always builds a plain
    // LockIntegrationModeViewModel, cast unchecked to T.
    if (LockIntegrationModeViewModel::class.java.isAssignableFrom(modelClass)) {
      return LockIntegrationModeViewModel(lockId, lockRepository, houseRepository, brandedUrlCreator, lockFactoryResetUseCase) as T
    }
    // Other classes are built by NewInstanceFactory through their no-argument constructor.
    return super.create(modelClass)
  }
}
