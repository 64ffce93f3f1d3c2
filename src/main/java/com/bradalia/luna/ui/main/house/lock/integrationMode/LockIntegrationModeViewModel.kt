/*
 * Backs the lock integration-mode screen for one lock, which is looked up by id when the model is
 * built. On creation it reuses the lock's open BLE connection or opens one with the current user,
 * then subscribes to lock state updates. Each status or failure from that chain is posted to
 * statusLiveData. factoryResetIntegratedLock does a hard reset over BLE, then a server reset, then
 * removes the lock from local storage, its house and the BLE manager and syncs the house,
 * reporting through a new LiveData. Rx subscriptions gathered in disposables are disposed in
 * onCleared, and the lock's BLE connection is then closed.
 */
package com.bradalia.luna.ui.main.house.lock.integrationMode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.ble2.BleManager
import com.bradalia.luna.database.DatabaseSyncService
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.User
import com.bradalia.luna.utils.ServerResult
import com.bradalia.luna.utils.viewmodel.Resource
import com.bradalia.luna.utils.viewmodel.ViewModelException
import com.augustsdk.device.core.model.DeviceId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.bradalia.luna.ble2.BleConnection
import com.bradalia.luna.dagger.BrandedUrlCreator
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.usecase.LockFactoryResetUseCase
import com.bradalia.luna.repository.LockRepository
import com.bradalia.luna.utils.StringUtils
import com.bradalia.luna.utils.viewmodel.ViewModelEventSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LockIntegrationModeViewModel(integratedLockID: String,
                                   val lockRepository: LockRepository,
                                   val houseRepository: HouseRepository,
                                   val brandedUrlCreator: BrandedUrlCreator,
                                   private val lockFactoryResetUseCase: LockFactoryResetUseCase
) : ViewModel() {
  val lockId = integratedLockID
  /**
   * Receives a Success for each LockStatus update, or an Error from a failed connection open, a
   * failed update stream or a missing lock.
   */
  val statusLiveData = MutableLiveData<Resource<Lock.LockStatus>>()
  private val disposables = CompositeDisposable()
  /**
   * Looked up only once; when it is null, openConnection, subscribeLockStateUpdates and the reset
   * all return early.
   */
  var lock: Lock? = lockRepository.findLock(integratedLockID)
    private set
  var bleConnection: BleConnection? = null
    private set

  init {
    if (lock == null) {
      // Uses value, not postValue, so the error is set synchronously, and construction must run on
      // the main thread.
      statusLiveData.value = Resource.Error.create("Lock Object is null ")
    }
    lock?.let { it -> bleConnection = BleConnection(it) }
    // Runs after bleConnection is assigned; with a null lock it returns at once.
    openConnection()
  }


  /**
   * Each call returns its own LiveData that gets exactly one Error or Success; the first failing
   * step stops every later step.
   */
  fun factoryResetIntegratedLock(): LiveData<Resource<Unit>> {
    val liveData = MutableLiveData<Resource<Unit>>()



    if (lock == null) {
      liveData.postValue(Resource.Error((ViewModelException(
              ViewModelEventSource.EVENT, "No lock provided"))))
      return liveData
    }

    // Reset the lock over BLE, then on the server, then clear the local state.
    viewModelScope.launch(Dispatchers.IO) {
      // The coroutine returns without posting anything if lock is null by now.
      val lockId = lock ?: return@launch
      runCatching {
        // Missing capabilities take the same onFailure path as a failed BLE reset.
        val caps = lockId.capabilities ?: throw IllegalStateException(
                        "Lock capabilities missing."
                )
        lockFactoryResetUseCase.execute(DeviceId.fromString(lockId.id), caps,
              LockFactoryResetUseCase.Mode.HARD, false)

      }.onFailure {

        liveData.postValue(Resource.Error((ViewModelException(ViewModelEventSource.EVENT,
                "Unable to factory reset lock: ${StringUtils.formatId(lockId.id)}"))))
        return@launch
      }

      // Reached only after the BLE reset succeeded; any result other than ServerSuccess stops
      // before local cleanup, so the local record remains.
      val resetOnServerResponse = lockRepository.resetOnServer(lockId.id)
      if (resetOnServerResponse !is ServerResult.ServerSuccess) {

        liveData.postValue(Resource.Error((ViewModelException(
                ViewModelEventSource.EVENT,
                "Unable to reset on server lock: ${StringUtils.formatId(lockId.id)}"
        ))))
        return@launch
      }


      lockId.closeBLConnection()
      lockRepository.removeLocal(lockId)

      // If the house is not found, only the lock record itself is removed locally.
      val house = houseRepository.findHouse(lockId.houseID)
      if (house != null) {
        house.removeLock(lockId)
        houseRepository.updateHouse(house)
      }
      User.currentUser()?.invalidate()


      BleManager.getInstance().forget(lockId.id)


      DatabaseSyncService.sync(lockId.houseID)

      bleConnection?.disconnect()

      // Posted only after every cleanup step has run.
      liveData.postValue(Resource.Success(ViewModelEventSource.EVENT, Unit, "FactoryResetAllegro"))

    }

    return liveData
  }

  fun openConnection() {
    val lockId = lock ?: return
    // An open connection is reused; otherwise the update subscription starts only after the open
    // completes.
    if (lockId.hasOpenBLConnection()) {
      subscribeLockStateUpdates()
    }
    else {
      val disposable = lockId.openBLConnection(User.currentUser())
          .subscribe(
              { subscribeLockStateUpdates() },
              {
                statusLiveData.postValue(Resource.Error((ViewModelException(
                        ViewModelEventSource.EVENT,
                        it.localizedMessage))))
              }
          )
      // Kept so that onCleared cancels a pending open.
      disposables.add(disposable)
    }

  }

  /**
   * Each call adds another subscription, and all of them post to the same statusLiveData.
   */
  fun subscribeLockStateUpdates() {
    val lockId = lock ?: return
    val disposable = lockId.lockStateUpdates()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          statusLiveData.postValue(Resource.Success(ViewModelEventSource.EVENT, it.lockStatus, null))
        },
            {
              statusLiveData.postValue(Resource.Error((ViewModelException(
                      ViewModelEventSource.EVENT,
                      it.localizedMessage))))
            })
    disposables.add(disposable)
  }

  override fun onCleared() {
    super.onCleared()
    // Disposed before the connection is closed, so subscribers stop first.
    disposables.dispose()
    lock?.closeBLConnection()
  }
}
