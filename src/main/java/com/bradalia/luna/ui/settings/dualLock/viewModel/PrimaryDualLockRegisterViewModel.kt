/*
 * Loads the primary lock named by lockId and publishes through viewState either a failure or a
 * success carrying that lock's product image URL. The constructor sets Loading right away. A
 * coroutine on the given dispatcher then fetches the lock, looks up its device resources by serial
 * and posts the outcome. No public method drives it, so the state is final once that one coroutine
 * has posted.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import com.bradalia.luna.repository.DeviceResourceRepository
import com.bradalia.luna.repository.LockRepository
import org.slf4j.LoggerFactory

class PrimaryDualLockRegisterViewModel(
    private val lockId: String,
    private val lockRepository: LockRepository,
    private val deviceResourceRepository: DeviceResourceRepository,
    dispatcher: CoroutineDispatcher
) : ViewModel() {

    private companion object {
        private val logger = LoggerFactory.getLogger(PrimaryDualLockRegisterViewModel::class.java)
    }

    /**
     * There is only one variant, and resourceUrl is null when the resource lookup failed, so the
     * UI must handle a missing image.
     */
    sealed class InitState {
        data class PrimaryDualLockInitProperties(val resourceUrl: String?) : InitState()
    }

    val viewState: LiveData<UiState<InitState>>
        get() { return viewStateData }

    private var viewStateData: MutableLiveData<UiState<InitState>> = MutableLiveData()

    init {
        // This is set directly rather than posted, so observers see Loading before the background
        // work begins; setValue requires the constructing thread to be the main thread.
        viewStateData.value = UiState.Loading.create(0f)

        viewModelScope.launch(dispatcher) {
            logger.debug("begin init primary dual lock")
            val primaryLock = lockRepository.getLock(lockId)
            if (primaryLock == null) {
                // A missing lock is the only path that ends in Failure.
                viewStateData.postValue(UiState.Failure.create("Unable to fetch Dual Lock null"))
            } else {
                // Only the lock's serial is passed; the other two arguments are null.
                val primaryResourceImageResult = deviceResourceRepository.getDeviceResources(null, primaryLock.serial, null)
                when (primaryResourceImageResult) {
                    is Result.Success -> {
                        logger.debug("Get primary lock resource image success")
                        viewStateData
                            .postValue(
                                UiState.Success.create(InitState.PrimaryDualLockInitProperties(resourceUrl = primaryResourceImageResult.data.mainImageUrls.productImage))
                            )
                    }
                    is Result.Failure -> {
                        logger.debug("Get primary lock resource image fail")
                        // A failed image lookup is logged and turned into Success with a null URL,
                        // so the screen still proceeds without an image.
                        viewStateData
                            .postValue(
                                UiState.Success.create(InitState.PrimaryDualLockInitProperties(resourceUrl = null))
                            )
                    }
                }
            }
        }
    }
}
