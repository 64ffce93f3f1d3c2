/*
 * Loads a primary lock by id when constructed and publishes its house name, then builds a list of
 * secondary-lock candidates from the same house and tracks which one the user picks. All output
 * goes through one LiveData of UiState. Each entry point sets Loading on the caller's thread, then
 * posts Success or Failure from a coroutine on the injected dispatcher. Calls made while the state
 * is Loading are dropped with a log. loadSecondaryDualLockList relies on the init fetch having set
 * primaryLock, and selectLock searches the list that loadSecondaryDualLockList built.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.Lock
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineDispatcher
import com.bradalia.luna.repository.DualLockRepository
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.model.duallock.LockItem
import com.bradalia.luna.model.duallock.DualLockListItem
import org.slf4j.LoggerFactory
import com.bradalia.luna.repository.LockRepository

class ChooseDualLockViewModel(
  var houseRepository: HouseRepository,
  var lockRepository: LockRepository,
  var dualLockRepository: DualLockRepository,
  var primaryDualLockId: String?,
  private val dispatcher: CoroutineDispatcher
) : ViewModel() {

  private lateinit var primaryLock: Lock
  private lateinit var selectedLock: Lock
  /**
   * Remembers the previously chosen lock so selectLock can clear its list item's check when a
   * different lock is picked; null until the first selection.
   */
  private var pendingLock: Lock? = null

  sealed class ViewState {
    object Empty : ViewState()

    data class SecondaryDualLockList(var secondaryDualLockList: List<DualLockListItem>) : ViewState()

    data class SelectLastLock(var selectLockId: String) : ViewState()

    data class ChooseSecondaryDualLockInitProperties(var houseName: String) : ViewState()
  }

  private var viewStateData: MutableLiveData<UiState<ViewState>> = MutableLiveData()

  val viewState: LiveData<UiState<ViewState>>
    get() = viewStateData

  /**
   * Refilled on each loadSecondaryDualLockList run and searched by selectLock; this same instance
   * is handed to the SecondaryDualLockList view state.
   */
  private val secondaryLocks: ArrayList<DualLockListItem> = ArrayList()

  init {
    // Set synchronously so the Loading guards in the public methods reject calls until this fetch
    // posts its result.
    viewStateData.value = UiState.Loading(0f)
    viewModelScope.launch(dispatcher) {
      logger.debug("begin init secondary dual lock list")
      val lock = lockRepository.getLock(primaryDualLockId)
      if (lock == null) {
        viewStateData.postValue(
          UiState.Failure.create("Unable to fetch Dual Lock ${lock.toString()}")
        )
        return@launch
      } else {
        primaryLock = lock
        viewStateData.postValue(
          UiState.Success.create(ViewState.ChooseSecondaryDualLockInitProperties(lock.houseName))
        )
      }
    }
  }

  fun loadSecondaryDualLockList() {
    if (viewState.value is UiState.Loading) {
      logger.info("we want to get secondary dual lock list, but view model is processing")
      return
    }
    viewStateData.value = UiState.Loading(0f)
    viewModelScope.launch(dispatcher) {
      // Reached when the init fetch returned null, because that path posts Failure without
      // assigning primaryLock.
      if (!::primaryLock.isInitialized) {
        logger.error("primary lock is not loaded")
        viewStateData.postValue(UiState.Failure.create("primary lock is not loaded"))
        return@launch
      }
      val house = houseRepository.getHouseById(primaryLock.getHouseID())
      val ownLocks = house?.ownedLocks()
      if (ownLocks == null) {
        logger.error("ownLocks is null")
        viewStateData.postValue(UiState.Failure.create("own locks is null"))
        return@launch
      }
      // Keeps only locks that support the secondary role and have a bridge, and excludes the
      // primary lock itself.
      val bridgedLocks = ownLocks
        .filter { it.capabilities?.isSupportsDualLockSecondary == true && it.hasBridge() }
        .filter { lock -> lock.id != primaryDualLockId }
      // Removals go to this copy while the loop iterates over bridgedLocks, so the iteration is
      // unaffected.
      val filteredBridgeMutableLocks = CopyOnWriteArrayList(bridgedLocks)
      // Locks for which the check reports true are left out of the list
      for (lock in bridgedLocks) {
        val result = dualLockRepository.checkLock(lock.id)
        when (result) {
          is Result.Success -> {
            if (result.data) {
              filteredBridgeMutableLocks.remove(lock)
            }
          }
          is Result.Failure -> {
            // A failed check only logs, so that lock stays in the list.
            logger.error("checked lock error: ${result.error.message}")
          }
        }
      }

      secondaryLocks.clear()
      for (lock in filteredBridgeMutableLocks) {
        secondaryLocks.add(DualLockListItem(2, LockItem(lock)))
      }
      // Empty is posted instead of an empty list so the view can show a separate state.
      if (secondaryLocks.isEmpty()) {
        viewStateData.postValue(UiState.Success.create(ViewState.Empty))
      } else {
        viewStateData.postValue(UiState.Success.create(ViewState.SecondaryDualLockList(secondaryLocks)))
      }
    }
  }

  fun selectLock(lock: Lock) {
    if (viewState.value is UiState.Loading) {
      logger.info("user want to select lock, but view model is processing")
      return
    }

    viewStateData.value = UiState.Loading(0f)
    viewModelScope.launch(dispatcher) {
      // Only the first selected lock becomes the pending one
      if (pendingLock == null) {
        pendingLock = lock
      }
      // Finds the list item of the pending lock and clears its check when a different lock is
      // chosen. Example: pick A, then B. The second call finds A's item, sees B != A and unchecks
      // A. If the pending lock is not in the list, first throws and a failure event is posted, but
      // selection still continues below.
      try {
        secondaryLocks
          .first { it.lock is LockItem && (it.lock as LockItem).lock == pendingLock }
        .let {
          (it.lock as LockItem?)?.let { pendingLockItem ->
            if (lock != pendingLock) {
              pendingLockItem.shouldChecked = false
            }
          }
        }
      } catch (e: NoSuchElementException) {
        viewStateData.postValue(
          UiState.Failure.createEvent(e.message)
        )
      }

      if (pendingLock == null) {
        viewStateData.postValue(
          UiState.Failure.createEvent("select lock is null")
        )
        return@launch
      }
      // The new lock becomes both selected and pending, so the next different pick unchecks it.
      selectedLock = lock.also { pendingLock = it }
      viewStateData.postValue(
        UiState.Success.create(ViewState.SelectLastLock(selectedLock.id))
      )
    }
  }

  companion object {
    private val logger = LoggerFactory.getLogger(ChooseDualLockViewModel::class.java)
  }
}
