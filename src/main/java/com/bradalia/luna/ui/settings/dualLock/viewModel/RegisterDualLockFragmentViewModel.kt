/*
 * Registers a pair of locks as a dual lock and sets the rules that make them act together. At
 * construction it fetches the primary lock, then either reuses the first dual-lock group with a
 * non-empty id or creates one. Next it adds the secondary lock to that group if it is not already
 * there, deletes the group's existing rules and sends a new rule set built from the three flags.
 * Each step is a suspend call made in sequence inside one coroutine, and each step calls the next
 * only on success. The shared groupId must be assigned before the device and rule steps run. Every
 * path ends by posting either a failure or a success holding Idle to viewState, after an initial
 * loading state.
 */
package com.bradalia.luna.ui.settings.dualLock.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.Lock
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.utils.viewmodel.UiState.Failure.ViewEventErrorFactory
import kotlinx.coroutines.launch
import com.bradalia.luna.model.duallock.ApiResponse
import com.bradalia.luna.model.duallock.DeviceRequest
import com.bradalia.luna.model.duallock.DeviceType
import com.bradalia.luna.model.duallock.DualLockDevice
import com.bradalia.luna.model.duallock.DualLockEventType
import com.bradalia.luna.repository.DualLockRepository
import com.bradalia.luna.model.duallock.DualLockRuleRequest
import com.bradalia.luna.repository.LockRepository
import com.bradalia.luna.model.duallock.ResourceType
import org.slf4j.LoggerFactory
import org.slf4j.Logger
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The three Boolean flags take effect only in buildDualLockRules. The dispatcher runs the whole
 * registration chain.
 */
class RegisterDualLockFragmentViewModel(
        private val primaryDualLockId: String,
        private val secondaryDualLockId: String,
        private val unLockTogether: Boolean,
        private val lockTogether: Boolean,
        private val secureLockTogether: Boolean,
        private val dualLockRepository: DualLockRepository,
        private val lockRepository: LockRepository,
        private val dispatcher: CoroutineDispatcher
) : ViewModel() {
    companion object {
        /**
         * Shared by every instance; used for error logs on failed responses and debug logs on
         * successful steps.
         */
        val logger: Logger = LoggerFactory.getLogger(RegisterDualLockFragmentViewModel::class.java)
    }

    /**
     * Assigned from the reused or newly created group before getDualLockDevice is called; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var groupId: String
    /**
     * Only tested for null after the fetch; a null result ends the flow before any group request
     * is made.
     */
    private var lock: Lock? = null

    /**
     * Must stay declared above the init block, because Kotlin runs property initializers and init
     * blocks in textual order and setupDualLock writes to this field.
     */
    private var viewStateData = MutableLiveData<UiState<DualLockViewState>>()

    val viewState: LiveData<UiState<DualLockViewState>>
        get() = viewStateData

    /**
     * The success state carries no data; Idle only signals that the rules were stored.
     */
    sealed class DualLockViewState {
        object Idle : DualLockViewState()
    }

    init {
        setupDualLock()
    }

    fun setupDualLock() {
        // Set synchronously so observers see progress at once. LiveData.setValue must run on the
        // main thread, so the ViewModel has to be constructed there.
        viewStateData.value = UiState.Loading.ProgressFactory.create(0f)
        // Results from this point are sent with postValue, because the dispatcher may not be the
        // main thread.
        viewModelScope.launch(dispatcher) {
            lock = lockRepository.getLock(primaryDualLockId)

            if(lock == null) {
                viewStateData.postValue(ViewEventErrorFactory.create("Unable to fetch Dual Lock null"))
                return@launch
            }

            // Group lookup is keyed by the primary lock id; the secondary lock is only handled
            // later as a device in that group.
            when (val groupResponse = dualLockRepository.getGroups(primaryDualLockId, DeviceType.LOCK, ResourceType.DUALLOCKS)) {
                is ApiResponse.Success -> {
                    val groupList = groupResponse.data.groups
                    if (groupList.isNotEmpty()) {
                        // Picks the first group with a non-empty id, so ids ["", "g1"] give "g1".
                        // The let block returns Unit, which is non-null, so the elvis branch runs
                        // only when no group has a usable id.
                        groupList.firstOrNull { it.id.isNotEmpty() }?.let {
                            groupId = it.id
                            getDualLockDevice()
                        } ?: createDualLockGroup()
                    } else {
                        createDualLockGroup()
                    }
                }
                is ApiResponse.Error -> {
                    logger.error("get dual lock group throw error: ${groupResponse.message}")
                    viewStateData.postValue(ViewEventErrorFactory.create(groupResponse.message))
                }
                is ApiResponse.Empty -> {
                    viewStateData.postValue(ViewEventErrorFactory.create("get group api response empty"))
                }
            }
        }
    }

    private suspend fun createDualLockGroup() {
        when (val response = dualLockRepository.createGroup(primaryDualLockId, DeviceType.LOCK.value, ResourceType.DUALLOCKS.value)) {
            is ApiResponse.Success -> {
                // The returned id may be null; takeUnless turns both null and "" into null, which
                // leads to the error post instead of the device step.
                response.data.id
                        .takeUnless { it.isNullOrEmpty() }
                        ?.let {
                            groupId = it
                            getDualLockDevice()
                        }
                        ?: viewStateData.postValue(ViewEventErrorFactory.create("create dual lock group fail group id is null or empty"))
            }
            is ApiResponse.Error -> {
                val errorMsg = response.message
                logger.error("create dual lock group throw error: $errorMsg")
                viewStateData.postValue(ViewEventErrorFactory.create(errorMsg))
            }
            is ApiResponse.Empty -> {
                viewStateData.postValue(ViewEventErrorFactory.create("create group api response empty"))
            }
        }
    }

    private suspend fun getDualLockDevice() {

        // Stops before calling getDevices with an empty group id.
        if (groupId.isEmpty()) {
            viewStateData.postValue(ViewEventErrorFactory.create("group id is null or empty"))
            return
        }
        when (val response = dualLockRepository.getDevices(groupId)) {
            is ApiResponse.Success -> {
                val deviceList = response.data.devices
                logger.debug("get dual lock device success")
                // If the secondary lock is already in the group, adding it is skipped and the flow
                // goes straight to the rules.
                if (containsSecondaryDevice(deviceList = deviceList)) {
                    getGroupRule()
                } else {
                    addSecondaryDualLockDevice()
                }
            }
            is ApiResponse.Error -> {
                val errorMsg = response.message
                logger.error("get dual lock device throw error: $errorMsg")
                viewStateData.postValue(ViewEventErrorFactory.create(errorMsg))
            }
            is ApiResponse.Empty -> {
                viewStateData.postValue(ViewEventErrorFactory.create("get devices api response empty"))
            }
        }
    }

    /**
     * Entries marked deleted are ignored. A deleted record with the secondary id therefore counts
     * as absent, and the device is added again.
     */
    private fun containsSecondaryDevice(deviceList: List<DualLockDevice>): Boolean {
        deviceList.forEach { device ->
            //secondary device is connected to primary dual lock
            if (!device.isDeleted) {
                if (device.id == secondaryDualLockId) {
                    return true
                }
            }
        }
        return false
    }

    private suspend fun addSecondaryDualLockDevice() {
        val devices = mutableListOf<DeviceRequest>()
        devices.add(DeviceRequest(secondaryDualLockId, DeviceType.LOCK.value))
        // Unlike the other repository calls, this one returns Result, so its failure message comes
        // from result.error.
        when (val result = dualLockRepository.addDevices(groupId, devices)) {
            is Result.Success -> {
                logger.debug("add dual lock device success")
                getGroupRule()
            }
            is Result.Failure -> {
                viewStateData.postValue(
                        UiState.Failure.ViewEventErrorFactory.create(result.error.message)
                )
            }
        }
    }

    private suspend fun getGroupRule() {
        when (val response = dualLockRepository.getRules(groupId)) {
            is ApiResponse.Success -> {
                val rules = response.data.rules
                if (rules.isEmpty()) {
                    setGroupRule()
                } else {
                    // Every existing rule with a non-empty id is deleted one at a time before new
                    // rules are set; rules with a null or empty id are left alone.
                    rules.forEach { rule ->
                        rule.id?.takeIf { it.isNotEmpty() }?.let { ruleId ->
                            when (dualLockRepository.deleteRule(groupId, ruleId)) {
                                is Result.Success -> {}
                                is Result.Failure -> {
                                    viewStateData.postValue(ViewEventErrorFactory.create("delete rule error"))
                                    // This is a non-local return out of the inline forEach, so
                                    // getGroupRule ends and setGroupRule is not called. Rules
                                    // deleted before the failure stay deleted.
                                    return
                                }
                            }
                        }
                    }
                    // Runs only after every delete succeeds, so the new rules replace the old set
                    // rather than adding to it.
                    setGroupRule()
                }
            }
            is ApiResponse.Error -> {
                logger.error("get dual lock rule throw error: ${response.message}")
                viewStateData.postValue(ViewEventErrorFactory.create(response.message))

            }
            is ApiResponse.Empty -> {
                viewStateData.postValue(ViewEventErrorFactory.create("get rule api response empty"))
            }
        }
    }

    private suspend fun setGroupRule() {
        when (val response = dualLockRepository.setRules(groupId, buildDualLockRules())) {
            is ApiResponse.Success -> {
                // This is the only place that posts a success state; it is reached only when the
                // full chain succeeds.
                viewStateData.postValue(UiState.Success.ContentFactory.create(DualLockViewState.Idle))
            }
            is ApiResponse.Error -> {
                viewStateData.postValue(ViewEventErrorFactory.create(response.message))
            }
            is ApiResponse.Empty -> {
                viewStateData.postValue(ViewEventErrorFactory.create("set rule api response empty"))
            }
        }
    }


    /**
     * Builds the rule list from the flags. Lock and secure each add two mirrored rules (primary to
     * secondary and secondary to primary), while unlock adds only primary to secondary. With all
     * three flags true the list has 5 rules; with all false it is empty and setRules is still
     * called with it.
     */
    private fun buildDualLockRules(): ArrayList<DualLockRuleRequest> {
        val rules = ArrayList<DualLockRuleRequest>()

        if (lockTogether) {
            rules.add(
                    DualLockRuleRequest(
                            cause = primaryDualLockId,
                            effect = secondaryDualLockId,
                            effectEvent = DualLockEventType.LOCK.value,
                            causeEvent = DualLockEventType.LOCK.value,
                            causeType = DeviceType.LOCK.value,
                            effectType = DeviceType.LOCK.value
                    )
            )
            // Mirror of the previous rule, so locking the secondary also locks the primary.
            rules.add(
                    DualLockRuleRequest(
                            cause = secondaryDualLockId,
                            effect = primaryDualLockId,
                            effectEvent = DualLockEventType.LOCK.value,
                            causeEvent = DualLockEventType.LOCK.value,
                            causeType = DeviceType.LOCK.value,
                            effectType = DeviceType.LOCK.value
                    )
            )
        }

        if (unLockTogether) {
            // Unlike lock and secure, this rule has no reverse entry, so unlocking the secondary
            // does not trigger the primary.
            rules.add(
                    DualLockRuleRequest(
                            cause = primaryDualLockId,
                            effect = secondaryDualLockId,
                            effectEvent = DualLockEventType.UNLOCK.value,
                            causeEvent = DualLockEventType.UNLOCK.value,
                            causeType = DeviceType.LOCK.value,
                            effectType = DeviceType.LOCK.value
                    )
            )
        }

        if (secureLockTogether) {
            rules.add(
                    DualLockRuleRequest(
                            cause = primaryDualLockId,
                            effect = secondaryDualLockId,
                            effectEvent = DualLockEventType.SECURE.value,
                            causeEvent = DualLockEventType.SECURE.value,
                            causeType = DeviceType.LOCK.value,
                            effectType = DeviceType.LOCK.value
                    )
            )
            // Reverse direction for secure, matching the two-way lock rules.
            rules.add(
                    DualLockRuleRequest(
                            cause = secondaryDualLockId,
                            effect = primaryDualLockId,
                            effectEvent = DualLockEventType.SECURE.value,
                            causeEvent = DualLockEventType.SECURE.value,
                            causeType = DeviceType.LOCK.value,
                            effectType = DeviceType.LOCK.value
                    )
            )
        }

        // Rule order follows the flag checks: lock rules first, then unlock, then secure.
        return rules
    }
}
