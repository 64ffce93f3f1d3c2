/*
 * Loads the primary lock's name when the view model is created and, on request, the secondary
 * lock's product image URL, publishing both through the one viewState stream as UiState values.
 * Each path sets Loading at once, fetches on the injected dispatcher, then posts Success or
 * Failure. getSecondaryDualLockProductImage does nothing while the state is Loading, so it only
 * takes effect after the initial name load has settled. A failed resource lookup still ends in
 * Success with a null URL.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.launch
import com.bradalia.luna.repository.DeviceResourceRepository
import com.bradalia.luna.repository.LockRepository
import org.slf4j.LoggerFactory
import kotlinx.coroutines.CoroutineDispatcher

class SecondaryDualLockRegisterViewModel(
    private val primaryLockId: String,
    private val secondaryLockId: String,
    private val lockRepository: LockRepository,
    private val deviceResourceRepository: DeviceResourceRepository,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {
    companion object {
        private val log = LoggerFactory.getLogger(SecondaryDualLockRegisterViewModel::class.java)
    }

    /**
     * The variant inside a Success tells observers which step finished: the initial name load or
     * the image request.
     */
    sealed class ViewState {
        data class PrimaryDualLockName(
            val lockName: String
        ) : ViewState()

        data class SecondaryDualLockInitProperties(
            val resourceUrl: String?
        ) : ViewState()
    }

    /**
     * Shared by both loads, so the image result replaces the name Success once it arrives.
     */
    private val stateData = MutableLiveData<UiState<ViewState>>()
    val viewState: LiveData<UiState<ViewState>> get() = stateData

    init {
        // Set through value rather than postValue so it applies at once and the guard in
        // getSecondaryDualLockProductImage sees it immediately.
        stateData.value = UiState.Loading.create(0f)
        viewModelScope.launch(dispatcher) {
            lockRepository.getLock(primaryLockId).also { lockData ->
                if (lockData == null) {
                    stateData.postValue(
                        UiState.Failure.create("Unable to fetch primary Dual Lock ${lockData}")
                    )
                    // Ends the coroutine so no Success is posted after the Failure.
                    return@launch
                }

                stateData.postValue(
                    UiState.Success.create(
                        ViewState.PrimaryDualLockName(lockName = lockData.name)
                    )
                )
            }
        }
    }

    fun getSecondaryDualLockProductImage() {
        // A call made while init or an earlier call is still loading is dropped. After either a
        // Success or a Failure, the call runs again.
        if (stateData.value is UiState.Loading) {
            log.info("get secondary dual lock product image, but view model processing")
            return
        }

        stateData.value = UiState.Loading.create(0f)
        viewModelScope.launch(dispatcher) {
            log.debug("begin init secondary dual lock")
            lockRepository.getLock(secondaryLockId).also { lockData ->
                if (lockData == null) {
                    stateData.postValue(
                        UiState.Failure.create("Unable to fetch secondary Dual Lock ${lockData}")
                    )
                    return@launch
                }
                // Only the lock's serial is given; the other two arguments are null.
                when (val result = deviceResourceRepository.getDeviceResources(
                    null,
                    lockData.serial,
                    null
                )) {
                    is Result.Success -> {
                        stateData.postValue(
                            UiState.Success.create(
                                ViewState.SecondaryDualLockInitProperties(result.data.mainImageUrls.productImage)
                            )
                        )
                    }
                    is Result.Failure -> {
                        // Proceed without a product image
                        log.debug("Get primary lock resource image fail")
                        // Observers never get a Failure from the resource step here; only a
                        // missing secondary lock produces one.
                        stateData.postValue(UiState.Success.create(ViewState.SecondaryDualLockInitProperties(null)))
                    }
                }
            }
        }
    }
}
