/*
 * Works out which partner lock the given lock is paired with in a dual-lock setup, and publishes
 * each outcome as a UiState<ViewState> on one LiveData stream. Construction starts
 * getDualLockInformation. It posts a loading state, then sends primary- or secondary-capable locks
 * through getLinkedLock, which checks the bridge, asks DualLockRepository for the partner id,
 * looks the partner up in LockRepository and checks the current user's ownership. That path writes
 * isLinked, which fetchIsLinked later reports. getLinkedLockByLockId and handleLinkedLockOperation
 * each do one lookup by id and post onto the same stream.
 */
package com.bradalia.luna.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import unnamed.DualLockRepository
import unnamed.LockRepository
import unnamed.PrimaryLockIdError
import unnamed.dqa
import unnamed.spa

/**
 * Every coroutine here is launched on dispatcher inside viewModelScope, so pending lookups are
 * cancelled when the ViewModel is cleared.
 */
class DualLockViewModel(
    val lock: Lock,
    val lockRepository: LockRepository,
    private val dualLockRepository: DualLockRepository,
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Several outcomes that are not really successes, such as NotSetUpBridge or
     * NotFoundPrimaryLock, are still wrapped in UiState.Success, so observers must branch on the
     * case and not only on Success versus Failure.
     */
    sealed class ViewState {
        object NotSupportDualLock : ViewState()

        object NotSetUpBridge : ViewState()

        /**
         * Posted when the current lock is a secondary; it carries the primary's id and name.
         */
        data class PrimaryLinkedLockName(val primaryLockId: String, val lockName: String) : ViewState()

        /**
         * Posted when the current lock is a primary; it carries the secondary's id and name.
         */
        data class SecondaryLinkedLockName(val secondaryLockId: String, val lockName: String) : ViewState()

        object NotSetUp : ViewState()

        /**
         * A secondary lock gets this case both when its primary is missing locally and when the
         * user does not own it, so the UI cannot tell those apart.
         */
        object NotFoundPrimaryLock : ViewState()

        /**
         * Keeps the partner id so the UI can still refer to a secondary lock that is absent
         * locally.
         */
        data class NotFoundSecondaryLock(val linkedLockId: String) : ViewState()

        data class NotOwnerForSecondaryLock(val linkName: String) : ViewState()

        data class IsLinkedLock(val isLinked: Boolean) : ViewState()

        data class LinkedLock(val linkedLock: Lock) : ViewState()

        /**
         * Echoes the caller's linkedLockId, linkedOperationError and lockStatus unchanged; only
         * lockName comes from the lookup.
         */
        data class HandleLinkedLockSuccess(
            val lockName: String,
            val linkedLockId: String,
            val linkedOperationError: Boolean,
            val lockStatus: Lock.LockStatus
        ) : ViewState()
        object HandleLinkedLockFail : ViewState()
    }

    /**
     * Every result goes through postValue because it is set from coroutines on dispatcher.
     * LiveData delivers only the latest of several quick posts, so the loading state can be
     * skipped when the result follows at once.
     */
    private var mViewModelEvent: MutableLiveData<UiState<ViewState>> = MutableLiveData<UiState<ViewState>>()

    /**
     * Starts false and is reset to false on every path that finds no partner id.
     */
    private var isLinked: Boolean = false

    /**
     * Starts the lookup at construction, so observers see loading or a result without calling
     * anything first.
     */
    init {
        getDualLockInformation()
    }

    fun getDualLockInformation() {
        viewModelScope.launch(context = dispatcher) {

            mViewModelEvent.postValue(UiState.Loading.ProgressFactory.create(0.0f))

            // get primary lock or secondary lock
            LOG.b("dual lock view model start init")
            // Primary capability is checked first, so a lock that supports both roles is treated
            // as a primary.
            if (lock.isSupportsDualLockPrimary) {
                // it is primary lock
                getLinkedLock(lock, true)
            } else if (lock.isSupportsDualLockSecondary) {
                // it is secondary lock
                getLinkedLock(lock, false)
            } else {
                LOG.C("current lock capability not support")
                isLinked = false
                mViewModelEvent.postValue(UiState.Success.ContentFactory.create(ViewState.NotSupportDualLock))
            }
        }
    }

    /**
     * isPrimaryLock only decides which direction of partner id is requested and which ViewState
     * cases are posted.
     */
    private suspend fun getLinkedLock(lock: Lock, isPrimaryLock: Boolean) {
        // first, check is set up linked lock bridge
        if (lock.hasBridge().not()) {
            LOG.b("lock not set up bridge")
            isLinked = false
            mViewModelEvent.postValue(UiState.Success.ContentFactory.create(ViewState.NotSetUpBridge))
            return
        }


        // A primary asks for its secondary's id, and a secondary asks for its primary's id.
        val localLinkedLockId = when (isPrimaryLock) {
            true -> dualLockRepository.getSecondaryLockId(lock.getID())
            false -> dualLockRepository.getPrimaryLockId(lock.getID())
        }

        when(localLinkedLockId){
            is Result.Success -> {
                val linkedLockId = localLinkedLockId.data
                // A successful but empty id is posted as a Failure, whereas an Empty error from
                // the repository becomes NotSetUp.
                when(linkedLockId.isEmpty()) {
                    true -> {
                        isLinked = false
                        mViewModelEvent.postValue(
                            UiState.Failure.ViewEventErrorFactory.create("linked lock is empty")
                        )
                    }
                    false -> {
                        /**
                         * look up the linked lock locally, then check
                         * whether the current user owns it
                         */
                        val linkedSecondaryLockName = lockRepository.getLockById(linkedLockId)
                        // Set before the local lookup, so a partner that is missing locally or not
                        // owned still counts as linked.
                        isLinked = true
                        // Despite its name, linkedSecondaryLockName holds the partner Lock in
                        // either role, not a name.
                        when(linkedSecondaryLockName == null){
                            true -> {
                                LOG.b("linked lock is null from db")
                                if (isPrimaryLock) {
                                    mViewModelEvent.postValue(UiState.Success.ContentFactory.create(
                                        ViewState.NotFoundSecondaryLock(linkedLockId))
                                    )
                                } else {
                                    mViewModelEvent.postValue(UiState.Success.ContentFactory.create(
                                        ViewState.NotFoundPrimaryLock)
                                    )
                                }
                            }
                            false -> {
                                if (!User.currentUser().isOwnerForLock(linkedSecondaryLockName)) {
                                    LOG.b("current user is not owner for linked lock")
                                    if (isPrimaryLock) {
                                        mViewModelEvent.postValue(
                                            UiState.Success.ContentFactory.create(
                                            ViewState.NotOwnerForSecondaryLock(linkedSecondaryLockName.getName())
                                        ))
                                    } else {
                                        mViewModelEvent.postValue(
                                            UiState.Success.ContentFactory.create(
                                                ViewState.NotFoundPrimaryLock
                                            ))
                                    }
                                } else {
                                    LOG.b("we have been get linked lock success")
                                    if (isPrimaryLock) {
                                        mViewModelEvent.postValue(
                                            UiState.Success.ContentFactory.create(
                                            ViewState.SecondaryLinkedLockName(linkedLockId, linkedSecondaryLockName.getName())
                                        ))
                                    } else {
                                        mViewModelEvent.postValue(
                                            UiState.Success.ContentFactory.create(
                                                ViewState.PrimaryLinkedLockName(linkedLockId, linkedSecondaryLockName.getName())
                                            ))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            is Result.Failure -> {
                isLinked = false
                // The same PrimaryLockIdError cases are matched whichever direction was requested.
                // NotSetUp and Empty become the NotSetUp view state, and any other error becomes a
                // generic Failure.
                when(localLinkedLockId.error){
                    PrimaryLockIdError.NotSetUp,
                    PrimaryLockIdError.Empty -> {
                        mViewModelEvent.postValue(UiState.Success.ContentFactory.create(ViewState.NotSetUp))
                    }
                    else -> {
                        mViewModelEvent.postValue(
                            UiState.Failure.ViewEventErrorFactory.create("get primary lock id error")
                        )
                    }
                }
            }
        }
    }

    /**
     * Reports the flag as it stands at call time, so it gives false if it runs before
     * getLinkedLock has stored a result.
     */
    fun fetchIsLinked() {
        mViewModelEvent.postValue(UiState.Success.ContentFactory.create(ViewState.IsLinkedLock(isLinked)))
    }

    val viewState: LiveData<UiState<ViewState>>
        get() = mViewModelEvent

    /**
     * Unlike handleLinkedLockOperation, a missing lock here is posted as a not-found Failure
     * rather than as a ViewState case.
     */
    fun getLinkedLockByLockId(linkedLockId: String) {
        viewModelScope.launch(context = dispatcher) {
            val linkedLock = lockRepository.getLockById(linkedLockId)
            if (linkedLock == null) {
                mViewModelEvent.postValue(UiState.Failure.ViewEventErrorFactory.createNotFound("linked lock not find"))
            } else {
                mViewModelEvent.postValue(UiState.Success.ContentFactory.create(
                    ViewState.LinkedLock(linkedLock)))
            }
        }
    }

    /**
     * Performs no lock operation itself. It only checks that the partner exists locally and
     * attaches its name to the caller's values.
     */
    fun handleLinkedLockOperation(
        linkedLockId: String,
        linkedOperationError: Boolean,
        lockStatus: Lock.LockStatus
    ) {
        viewModelScope.launch(context = dispatcher) {
            val linkedLock = lockRepository.getLockById(linkedLockId)
            if (linkedLock == null) {
                mViewModelEvent.postValue(UiState.Success.ContentFactory.create(ViewState.HandleLinkedLockFail))
            } else {
                mViewModelEvent.postValue(UiState.Success.ContentFactory.create(ViewState.HandleLinkedLockSuccess(linkedLock.getName(), linkedLockId, linkedOperationError, lockStatus)))
            }
        }
    }

    companion object {
        /**
         * A single logger shared by all instances of this ViewModel.
         */
        val LOG: spa = dqa.k(DualLockViewModel::class.java)
    }


}
