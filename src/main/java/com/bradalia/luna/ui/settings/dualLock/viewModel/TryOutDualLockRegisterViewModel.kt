/*
 * Runs a screen where the user tries out a paired lock operation. It loads a primary and a
 * secondary lock and gives them to a SeamlessController, with the primary attached and the
 * secondary linked. It then turns the controller's callbacks into ViewState values, wrapped in
 * UiState, on a single LiveData. The try-out kind (LOCK, UNLOCK or SECURE) comes from the
 * tryOutType string. It decides which primary status shows which hint and which secondary status
 * counts as success. operateLock starts the operation and a 20 second timer in operateJob, and
 * linkedOperationEvent cancels that job once the secondary reaches its target status. The flags
 * isHintShown, isSecureCompleted and isLinkedOperationDone are shared by the public methods and
 * the callbacks, and only resetState clears them. Most methods read lateinit state that init sets
 * only when both locks are found.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.R
import com.bradalia.luna.model.Bridge
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.bridge.RemoteLockStatus
import com.bradalia.luna.system.SeamlessController
import com.bradalia.luna.utils.viewmodel.UiState
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.bradalia.ble2.proto.DoorState
import com.bradalia.luna.model.duallock.DualLockEventType
import com.bradalia.ble2.LockAction
import com.bradalia.luna.repository.LockRepository
import com.bradalia.luna.model.duallock.TryOutAnimation
import org.slf4j.LoggerFactory

class TryOutDualLockRegisterViewModel(
    private val primaryDualLockId: String,
    private val secondaryLockId: String,
    private val tryOutType: String,
    private val context: Context,
    private val lockRepository: LockRepository,
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Screen events carried inside UiState.Success; each is posted by exactly one kind of step
     * below, so the view can react to the last one it receives.
     */
    sealed class ViewState {
        /**
         * Posted once by init after both locks load; isSecureType is true only when the try-out
         * kind is SECURE.
         */
        data class DualLockTryOutInitSuccess(
            val primaryLockName: String,
            val secondaryLockName: String,
            val primaryLock: Lock,
            val secondaryLock: Lock,
            val animation: TryOutAnimation,
            val isSecureType: Boolean
        ) : ViewState()

        /**
         * Built in onTransportTypeChange; isConnecting reflects the last displayed primary status,
         * not the transport itself.
         */
        data class TransportTypeChange(
            val isSeamlessMode: Boolean,
            val isConnecting: Boolean,
            val usingVenus: Boolean
        ) : ViewState()

        /**
         * Posted by operateLock and handleSecureLockClick, but only after onEvent has set
         * isHintShown.
         */
        data class TryOutLoadingText(
            val tryOutType: DualLockEventType,
            val secondaryLockName: String
        ) : ViewState()

        data class DisplayText(val text: String) : ViewState()

        data class HintMessageShowEvent(
            val lockStatus: Lock.LockStatus,
            val doorState: DoorState,
            val text: String
        ) : ViewState()

        data class HintMessageHideEvent(
            val lockStatus: Lock.LockStatus,
            val doorState: DoorState
        ) : ViewState()

        /**
         * Posted when the 20 second wait in timeoutTask ends uncancelled, and also for a linked
         * operation error.
         */
        object Timeout : ViewState()

        object Disconnected : ViewState()

        data class SecureLockedTouchEvent(
            val lockStatus: Lock.LockStatus
        ) : ViewState()

        /**
         * Only markPendingSecure posts this, always with click true and the door CLOSED.
         */
        data class SecureLockedLongEvent(
            val click: Boolean,
            val lockStatus: Lock.LockStatus,
            val doorState: DoorState
        ) : ViewState()

        /**
         * Posted at most once per try-out, since isLinkedOperationDone blocks repeats until
         * resetState.
         */
        data class LinkedOperationSuccess(
            val lockStatus: Lock.LockStatus,
            val secondaryLockName: String
        ) : ViewState()
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(TryOutDualLockRegisterViewModel::class.java)
    }


    /**
     * Set when an operation starts while the hint is shown, for any try-out kind. From then on
     * onEvent posts HintMessageHideEvent instead of HintMessageShowEvent.
     */
    private var isSecureCompleted: Boolean = false

    /**
     * Holds the coroutine that runs the operation and then the timeout wait. Cancelling it is how
     * a linked result stops the pending Timeout.
     */
    private var operateJob: Job? = null
    private val _viewState = MutableLiveData<UiState<ViewState>>()
    val viewState: LiveData<UiState<ViewState>>
        get() = _viewState

    /**
     * Tells the view whether a tap should run the secure action; secureLockClickEnable fills it
     * from isSecureLockClick.
     */
    private val _hintVisible = MutableLiveData<Boolean>()
    val hintVisible: LiveData<Boolean>
        get() = _hintVisible

    private lateinit var seamlessController: SeamlessController
    /**
     * Last primary status and door state seen by onEvent. A null field in an event keeps the
     * previous value, so both start as UNKNOWN.
     */
    private lateinit var displayedLockStatus: Lock.LockStatus
    private lateinit var displayedDoorState: DoorState
    private lateinit var primaryLock: Lock
    private lateinit var secondaryLock: Lock
    private lateinit var primaryLockName: String
    private lateinit var secondaryLockName: String
    /**
     * Never cleared, so once any hint is chosen, every later onEvent posts a show or hide event
     * even when the status matches no case.
     */
    private var hintText: String? = null
    private lateinit var eventType: DualLockEventType
    private var lockNames: List<String>? = null
    /**
     * Set by onEvent when the primary is in the state the user must change, such as UNLOCKED for a
     * LOCK try-out.
     */
    private var isHintShown = false
    private var isLinkedOperationDone = false

    /**
     * Both listeners are created before init runs, so they exist when the controller is built
     * there.
     */
    private val lockOperationListener = LockOperationListener()
    private val bridgeListener = BridgeListener()

    init {
        // Starting as Loading makes operateLock and forcefulDisconnect return early until init
        // posts a success or a failure.
        _viewState.value = UiState.Loading.create(0f)
        viewModelScope.launch(dispatcher) {
            LOG.debug("dual lock try out init start")
            val primaryLock = lockRepository.getLock(primaryDualLockId)
            val secondaryLock = lockRepository.getLock(secondaryLockId)

            if (primaryLock != null && secondaryLock != null) {
                this@TryOutDualLockRegisterViewModel.primaryLock = primaryLock
                this@TryOutDualLockRegisterViewModel.secondaryLock = secondaryLock

                primaryLockName = primaryLock.name
                secondaryLockName = secondaryLock.name
                displayedLockStatus = Lock.LockStatus.UNKNOWN
                displayedDoorState = DoorState.UNKNOWN
                // The string is upper-cased with the ROOT locale so that device language cannot
                // change the letters: "unlock" becomes "UNLOCK" and maps to UNLOCK. A string that
                // matches no constant makes valueOf throw IllegalArgumentException inside this
                // coroutine.
                eventType = DualLockEventType.valueOf(tryOutType.uppercase(Locale.ROOT))

                lockNames = listOf(primaryLockName, secondaryLockName)

                // The controller reports to lockOperationListener and bridgeListener. The
                // secondary is registered as a linked lock, so its results arrive through
                // linkedOperationEvent.
                seamlessController = SeamlessController(
                    this@TryOutDualLockRegisterViewModel.primaryLock,
                    lockOperationListener,
                    bridgeListener
                )

                seamlessController.attachLock(this@TryOutDualLockRegisterViewModel.primaryLock)
                seamlessController.addLinkedLock(this@TryOutDualLockRegisterViewModel.secondaryLock, true)

                // This flag picks the secure layout in the view; the same eventType check is
                // repeated in isSecureLockClick.
                val isSecureType = eventType == DualLockEventType.SECURE
                _viewState.postValue(
                    UiState.Success.create(
                        ViewState.DualLockTryOutInitSuccess(
                            primaryLockName = primaryLockName,
                            secondaryLockName = this@TryOutDualLockRegisterViewModel.secondaryLock.name,
                            primaryLock = this@TryOutDualLockRegisterViewModel.primaryLock,
                            secondaryLock = this@TryOutDualLockRegisterViewModel.secondaryLock,
                            animation = TryOutAnimation(),
                            isSecureType
                        )
                    )
                )
            } else {
                // Posted when either lock is missing; none of the lateinit fields are set in this
                // case.
                _viewState.postValue(
                    UiState.Failure.create("Unable to fetch Dual Lock null")
                )
            }
        }
    }

    /**
     * Cancelling the job interrupts the delay in timeoutTask, so no Timeout is posted. Calling it
     * when no job exists or the job has finished does nothing.
     */
    fun cancelOperateJob() {
        if (operateJob?.isActive == true) {
            operateJob?.cancel()
        }
    }

    fun forcefulDisconnect() {
        // A pending init or operation leaves the state as Loading, and during that time the
        // disconnect request is ignored.
        if (_viewState.value is UiState.Loading) return
        _viewState.value = UiState.Loading.create(0f)
        viewModelScope.launch(dispatcher) {
            // Disconnected is posted after disconnect() returns, replacing the Loading state set
            // just above.
            seamlessController.disconnect()
            _viewState.postValue(
                UiState.Success.create(
                    ViewState.Disconnected
                )
            )
        }
    }

    /**
     * True only when the primary reports secure mobile-control support, the controller's current
     * status is LOCKED with the door CLOSED, and the try-out kind is SECURE. A null capabilities
     * object counts as no support.
     */
    private fun isSecureLockClick(): Boolean {
        return if (primaryLock.capabilities?.supportsSecureModeMobileControl == true) {
            seamlessController.getCurrentStatus().first == Lock.LockStatus.LOCKED &&
                    seamlessController.getCurrentStatus().second == DoorState.CLOSED &&
                    eventType == DualLockEventType.SECURE
        } else {
            false
        }

    }

    /**
     * Shows the pending-secure look at once with setValue, without asking the controller. This
     * assumes the caller runs on the main thread.
     */
    fun markPendingSecure() {
        displayedLockStatus = Lock.LockStatus.PENDING_SECURE
        _viewState.value = UiState.Success.create(
            ViewState.SecureLockedLongEvent(
                true,
                displayedLockStatus,
                DoorState.CLOSED
            )
        )
    }

    fun operateLock() {
        // The state stays Loading after this call until some later post replaces it. That post may
        // be TryOutLoadingText, a hint event, a linked result or Timeout. Repeated taps are
        // dropped until then.
        if (_viewState.value is UiState.Loading) return
        _viewState.value = UiState.Loading.create(0f)
        operateJob = viewModelScope.launch(dispatcher) {
            seamlessController.operate()
            // If the hint was never shown, no event is posted here and the view stays in Loading.
            if (isHintShown) {
                isSecureCompleted = true
                _viewState.postValue(
                    UiState.Success.create(
                        ViewState.TryOutLoadingText(eventType, secondaryLock.name)
                    )
                )
            }
            // The 20 second wait starts only once operate() returns. For example, operate returns
            // at t=0, and if no linked success arrives, Timeout is posted at t=20 s.
            timeoutTask()
        }
    }

    fun handleSecureLockClick() {
        // When the secure conditions fail, the tap is treated as a plain locked-touch event and no
        // action is sent to the controller.
        if (isSecureLockClick()) {
            seamlessController.performAction(LockAction.SECURE)
            if (isHintShown) {
                isSecureCompleted = true
                // Uses setValue, so this must run on the main thread, unlike the posts from
                // coroutines.
                _viewState.value = UiState.Success.create(ViewState.TryOutLoadingText(DualLockEventType.SECURE, secondaryLock.name))
            }
        } else {
            // Only the displayed status changes here; the controller's real status is not touched.
            displayedLockStatus = Lock.LockStatus.LOCKED
            _viewState.value = UiState.Success.create(ViewState.SecureLockedTouchEvent(displayedLockStatus))
        }
    }

    /**
     * Clears all three flags so the next try-out can post its success and show its hint again. It
     * reattaches the primary lock, while hintText keeps its last value.
     */
    fun resetState() {
        isHintShown = false
        isLinkedOperationDone = false
        isSecureCompleted = false
        seamlessController.attachLock(primaryLock)
    }

    fun secureLockClickEnable() {
        // Runs on the dispatcher and uses postValue, because isSecureLockClick queries the
        // controller.
        viewModelScope.launch(dispatcher) {
            _hintVisible.postValue(isSecureLockClick())
        }
    }

    // Reports a timeout when the linked operation has not finished within 20 seconds.
    suspend fun timeoutTask() {
        delay(20000)
        LOG.debug("dual lock try out timeout")
        _viewState.postValue(
            UiState.Success.create(
                ViewState.Timeout
            )
        )
    }

    private inner class LockOperationListener : SeamlessController.LockCallback {
        override fun getResources(): Resources = context.resources

        override fun linkedOperationEvent(lockStatus: Lock.LockStatus?, linkedLockId: String?, linkedOperationError: Boolean) {
            // The pending 20 second timer is cancelled just before a linked result is posted, so a
            // linked result and a Timeout from timeoutTask cannot both be posted for one operation.
            // A linked error is reported to the UI as Timeout as well.
            viewModelScope.launch(dispatcher) {
                if (linkedOperationError) {
                    cancelOperateJob()
                    _viewState.postValue(
                        UiState.Success.create(
                            ViewState.Timeout
                        )
                    )
                } else {
                    // Results with a null status or id, results from any lock other than the
                    // secondary, and results after success has been posted are all ignored.
                    if (lockStatus != null && linkedLockId != null) {
                        if (!isLinkedOperationDone && linkedLockId == secondaryLockId) {
                            when (eventType) {
                                DualLockEventType.UNLOCK -> {
                                    if (lockStatus == Lock.LockStatus.UNLOCKED) {
                                        cancelOperateJob()
                                        isLinkedOperationDone = true
                                        _viewState.postValue(
                                            UiState.Success.create(
                                                ViewState.LinkedOperationSuccess(lockStatus, secondaryLockName)
                                            )
                                        )
                                        return@launch
                                    } else {
                                        // A status that is not the target leaves the timer
                                        // running, so the try-out can still end in Timeout.
                                        LOG.info("we should waiting for unlocked state")
                                    }
                                }

                                DualLockEventType.LOCK -> {
                                    if (lockStatus == Lock.LockStatus.LOCKED) {
                                        cancelOperateJob()
                                        isLinkedOperationDone = true
                                        _viewState.postValue(
                                            UiState.Success.create(
                                                ViewState.LinkedOperationSuccess(lockStatus, secondaryLockName)
                                            )
                                        )
                                        return@launch
                                    } else {
                                        LOG.info("we should waiting for locked state")
                                    }
                                }

                                // In this branch no return is needed, because nothing follows the
                                // when block in the coroutine.
                                DualLockEventType.SECURE -> {
                                    if (lockStatus == Lock.LockStatus.SECURE) {
                                        cancelOperateJob()
                                        isLinkedOperationDone = true
                                        _viewState.postValue(
                                            UiState.Success.create(
                                                ViewState.LinkedOperationSuccess(lockStatus, secondaryLockName)
                                            )
                                        )
                                    } else {
                                        LOG.info("we should waiting for secure state")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Each event is handled in its own coroutine. Because postValue keeps only the latest
         * value, two posts made before the main thread runs can arrive as just the second.
         */
        override fun onEvent(newLockStatus: Lock.LockStatus?, newDoorState: DoorState?) {
            viewModelScope.launch(dispatcher) {
                newLockStatus?.apply {
                    displayedLockStatus = newLockStatus
                }
                newDoorState?.apply {
                    displayedDoorState = newDoorState
                }
                when(eventType) {
                    // For each kind, the state opposite to the goal sets isHintShown. That is
                    // UNLOCKED for LOCK and LOCKED for UNLOCK and SECURE. The goal state only
                    // picks a different hint text.
                    DualLockEventType.LOCK -> {
                        when(displayedLockStatus) {
                            Lock.LockStatus.LOCKED -> {
                                hintText = getResources().getString(
                                    R.string.hint_dual_lock_add_step_5_first_t_12,
                                    primaryLockName,
                                    secondaryLockName
                                )
                            }
                            Lock.LockStatus.UNLOCKED -> {
                                hintText = getResources().getString(
                                    R.string.hint_dual_lock_add_step_5_first_f_13,
                                    primaryLockName,
                                    secondaryLockName
                                )
                                isHintShown = true
                            }
                            else -> {}
                        }
                    }
                    DualLockEventType.UNLOCK -> {
                        when(displayedLockStatus) {
                            Lock.LockStatus.LOCKED -> {
                                hintText = getResources().getString(
                                    R.string.hint_dual_lock_add_step_5_second_f_19,
                                    primaryLockName,
                                    secondaryLockName
                                )
                                isHintShown = true
                            }
                            Lock.LockStatus.UNLOCKED -> {
                                hintText = getResources().getString(
                                    R.string.hint_dual_lock_add_step_5_second_t_18,
                                    primaryLockName,
                                    secondaryLockName
                                )
                            }
                            else -> {}
                        }
                    }
                    DualLockEventType.SECURE -> {
                        when(displayedLockStatus) {
                            Lock.LockStatus.LOCKED -> {
                                hintText = getResources().getString(
                                    R.string.hint_dual_lock_add_step_5_third_f_15,
                                    primaryLockName,
                                    secondaryLockName
                                )
                                isHintShown = true
                            }
                            Lock.LockStatus.UNLOCKED -> {
                                hintText = getResources().getString(
                                    R.string.hint_dual_lock_add_step_5_third_t_14,
                                    primaryLockName,
                                    secondaryLockName
                                )
                            }
                            else -> {}
                        }
                    }
                }
                // After an operation has started with the hint shown, later events hide the hint.
                // Before that, they show it and refresh hintVisible.
                hintText?.let {
                    if (isSecureCompleted) {
                        _viewState.postValue(
                            UiState.Success.create(
                                ViewState.HintMessageHideEvent(displayedLockStatus, displayedDoorState)
                            )
                        )
                    } else {
                        _viewState.postValue(
                            UiState.Success.create(
                                ViewState.HintMessageShowEvent(
                                    displayedLockStatus,
                                    displayedDoorState,
                                    it
                                )
                            )
                        )
                        secureLockClickEnable()
                    }
                }
            }
        }

        /**
         * The mode is read from the controller each time, so the event reflects the current
         * seamless state, not the one at setup.
         */
        override fun onTransportTypeChange(usingVenus: Boolean) {
            viewModelScope.launch(dispatcher) {
                val isSeamless = seamlessController.getMode() == SeamlessController.OperationMode.Seamless
                val isConnecting = displayedLockStatus == Lock.LockStatus.CONNECTING
                _viewState.postValue(
                    UiState.Success.create(ViewState.TransportTypeChange(isSeamless, isConnecting, usingVenus))
                )
            }
        }

        /**
         * A null text posts nothing.
         */
        override fun onDisplayText(text: String?) {
            viewModelScope.launch(dispatcher) {
                text?.let {
                    _viewState.postValue(
                        UiState.Success.create(
                            ViewState.DisplayText(it)
                        )
                    )
                }
            }
        }
    }

    /**
     * Bridge callbacks are accepted and dropped; this screen reacts only to lock callbacks.
     */
    private class BridgeListener : SeamlessController.BridgeCallback {
        override fun onBridgeOffline() {
        }

        override fun onBridgeUpdated(bridge: Bridge) {
        }

        override fun onRemoteLockStatus(
            lockStatus: Lock.LockStatus,
            remoteLockStatus: RemoteLockStatus,
            lock: Lock,
            lockJam: Boolean
        ) {
        }
    }
}
