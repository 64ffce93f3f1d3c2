/*
 * Loads two locks and the rules of their dual-lock group in the background, turns them into toggle
 * states for a settings screen, and publishes every outcome through one LiveData of UiState. The
 * init coroutine fills groupId and groupRuleMap. Three user actions then read or replace them:
 * deleting rules by transition type, delinking the group, and rewriting rules. Each action sets
 * Loading synchronously on the caller's thread before it launches its coroutine on the injected
 * dispatcher. Its result comes back later through postValue, so at most one action is in flight
 * while the Loading guard holds.
 */
package com.bradalia.luna.ui.settings.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.model.Lock
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import com.bradalia.luna.model.duallock.DualLockEventType
import com.bradalia.luna.repository.DualLockRepository
import com.bradalia.luna.model.duallock.DualLockRule
import com.bradalia.luna.model.duallock.DualLockTransition
import com.bradalia.luna.model.duallock.DeviceType
import com.bradalia.luna.repository.LockRepository
import org.slf4j.LoggerFactory

/**
 * The two lock ids are fixed for the life of the ViewModel, and every repository call runs on the
 * given dispatcher rather than on the main thread.
 */
@StabilityInferred(parameters = 0)
class DualLockSettingsFragmentViewModel(
    val primaryLockId: String,
    val secondaryLockId: String,
    val lockRepository: LockRepository,
    val dualLockRepository: DualLockRepository,
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(DualLockSettingsFragmentViewModel::class.java)
    }

    /**
     * Updated and Delinked are results of the user actions, while DualLockSettingsInitProperties
     * is produced only by the initial load.
     */
    @StabilityInferred(parameters = 1)
    sealed class ViewState {
        object Updated : ViewState()
        object Delinked : ViewState()

        @StabilityInferred(parameters = 1)
        data class DualLockSettingsInitProperties(
            val primaryLockName: String,
            val secondaryLockName: String,
            val lockTogether: Boolean,
            val unLockTogether: Boolean,
            val secureLockTogether: Boolean,
            val showSecureLockTogether: Boolean,
        ) : ViewState()
    }

    /**
     * These lateinit fields are set only inside the init coroutine; groupRuleMap is later replaced
     * by updateDualLockSetting and shrunk by deleteDualLockRule. Reading one before it is set
     * throws, which is why the actions check isInitialized first.
     */
    private lateinit var primaryLock: Lock
    private lateinit var secondaryLock: Lock
    private lateinit var groupId: String
    private lateinit var groupRuleMap: HashMap<String, DualLockTransition>

    private val viewState = MutableLiveData<UiState<ViewState>>()

    fun getViewState(): LiveData<UiState<ViewState>> = viewState

    init {
        // Setting Loading here, before the coroutine starts, makes any action called during the
        // initial load hit the Loading guard. LiveData.setValue must run on the main thread, so
        // the ViewModel has to be created there.
        viewState.value = UiState.Loading.ProgressFactory.create(0f)
        // postValue is used from here on because the dispatcher need not be the main thread.
        viewModelScope.launch(dispatcher) {
            LOG.debug("begin init secondary dual lock list")
            val dualLock1 = lockRepository.getLock(primaryLockId)
            val dualLock2 = lockRepository.getLock(secondaryLockId)
            // If either lock is missing the load stops before groupId is set, so every action
            // later refuses to run.
            if (dualLock1 == null || dualLock2 == null) {
                viewState.postValue(
                    UiState.Failure.ViewEventErrorFactory.create("Unable to fetch dual Lock null")
                )
                return@launch
            }
            primaryLock = dualLock1
            secondaryLock = dualLock2

            val rules = mutableListOf<DualLockTransition>()
            val lockTogether: Boolean
            val unLockTogether: Boolean
            val secureLockTogether: Boolean

            // The group is looked up by the primary lock's id only.
            when (val liveGroupId = dualLockRepository.getGroupId(primaryLockId)) {
                is Result.Success -> {
                    groupId = liveGroupId.data
                }
                is Result.Failure -> {
                    LOG.error("get dual lock group id error ${liveGroupId.error}")
                    viewState.postValue(
                        UiState.Failure.ViewEventErrorFactory.create("get group id error")
                    )
                    return@launch
                }
            }

            // The map is keyed by rule id, the key that deleteGroupRule later takes, and its
            // values are the transition types shown as toggles.
            when (val liveGroupRules = dualLockRepository.getGroupRules(primaryLockId, groupId)) {
                is Result.Success -> {
                    groupRuleMap = liveGroupRules.data
                    rules.addAll(groupRuleMap.values)

                    // Lock-together counts as on if either direction exists. For example, values
                    // {PRIMARY_UNLOCK_TO_SECONDARY_UNLOCK} give lockTogether false, unLockTogether
                    // true and secureLockTogether false.
                    lockTogether = rules.any { type ->
                        type == DualLockTransition.PRIMARY_LOCK_TO_SECONDARY_LOCK ||
                            type == DualLockTransition.SECONDARY_LOCK_TO_PRIMARY_LOCK
                    }

                    unLockTogether = rules.any { type ->
                        type == DualLockTransition.PRIMARY_UNLOCK_TO_SECONDARY_UNLOCK
                    }

                    secureLockTogether = rules.any { type ->
                        type == DualLockTransition.PRIMARY_SECURE_LOCK_TO_SECONDARY_SECURE_LOCK ||
                            type == DualLockTransition.SECONDARY_SECURE_LOCK_TO_PRIMARY_SECURE_LOCK
                    }
                    val primaryCapabilities = primaryLock.capabilities
                    val secondaryCapabilities = secondaryLock.capabilities

                    // Null capabilities count as unsupported, so the secure toggle shows only when
                    // both locks report supportsSecureMode as true.
                    val showSecureLockTogether =
                        primaryCapabilities?.supportsSecureMode == true && secondaryCapabilities?.supportsSecureMode == true

                    viewState.postValue(
                        UiState.Success.ContentFactory.create(
                            ViewState.DualLockSettingsInitProperties(
                                primaryLock.name,
                                secondaryLock.name,
                                lockTogether,
                                unLockTogether,
                                secureLockTogether,
                                showSecureLockTogether
                            )
                        )
                    )
                }
                is Result.Failure -> {
                    // At this point groupId is already set but groupRuleMap is not, so delink and
                    // update can still run while delete refuses.
                    LOG.error("get dual lock group rule error ${liveGroupRules.error}")
                    viewState.postValue(
                        UiState.Failure.ViewEventErrorFactory.create("get group rule error")
                    )
                }
            }
        }
    }

    /**
     * Turns each transition into a rule of source id, target id, source event, target event and
     * the two device types. Primary-to-secondary types put primaryLockId first; the reverse types
     * put secondaryLockId first. Output keeps input order, duplicates give duplicate rules, an
     * empty list gives an empty result, and a transition with no branch here adds nothing. For
     * example, [PRIMARY_LOCK_TO_SECONDARY_LOCK, SECONDARY_LOCK_TO_PRIMARY_LOCK] yields (primary,
     * secondary, LOCK, LOCK) and then (secondary, primary, LOCK, LOCK).
     */
    fun buildDualLockRules(ruleTypeList: List<DualLockTransition>): ArrayList<DualLockRule> {
        // The capacity of 2 is only a starting size; the list grows for longer inputs.
        val ruleList: ArrayList<DualLockRule> = ArrayList(2)
        ruleTypeList.forEach { ruleType ->
            when (ruleType) {
                DualLockTransition.PRIMARY_UNLOCK_TO_SECONDARY_UNLOCK -> {
                    ruleList.add(
                        DualLockRule(
                            primaryLockId,
                            secondaryLockId,
                            DualLockEventType.UNLOCK.value,
                            DualLockEventType.UNLOCK.value,
                            DeviceType.LOCK.value,
                            DeviceType.LOCK.value
                        )
                    )
                }
                DualLockTransition.PRIMARY_LOCK_TO_SECONDARY_LOCK -> {
                    ruleList.add(
                        DualLockRule(
                            primaryLockId,
                            secondaryLockId,
                            DualLockEventType.LOCK.value,
                            DualLockEventType.LOCK.value,
                            DeviceType.LOCK.value,
                            DeviceType.LOCK.value
                        )
                    )
                }
                DualLockTransition.PRIMARY_SECURE_LOCK_TO_SECONDARY_SECURE_LOCK -> {
                    ruleList.add(
                        DualLockRule(
                            primaryLockId,
                            secondaryLockId,
                            DualLockEventType.SECURE.value,
                            DualLockEventType.SECURE.value,
                            DeviceType.LOCK.value,
                            DeviceType.LOCK.value
                        )
                    )
                }
                DualLockTransition.SECONDARY_LOCK_TO_PRIMARY_LOCK -> {
                    ruleList.add(
                        DualLockRule(
                            secondaryLockId,
                            primaryLockId,
                            DualLockEventType.LOCK.value,
                            DualLockEventType.LOCK.value,
                            DeviceType.LOCK.value,
                            DeviceType.LOCK.value
                        )
                    )
                }
                DualLockTransition.SECONDARY_SECURE_LOCK_TO_PRIMARY_SECURE_LOCK -> {
                    ruleList.add(
                        DualLockRule(
                            secondaryLockId,
                            primaryLockId,
                            DualLockEventType.SECURE.value,
                            DualLockEventType.SECURE.value,
                            DeviceType.LOCK.value,
                            DeviceType.LOCK.value
                        )
                    )
                }
            }
        }
        return ruleList
    }

    fun deleteDualLockRule(updateRuleType: ArrayList<DualLockTransition>) {
        // Each action refuses to start while any Loading state is showing, including the initial
        // load. This keeps two repository calls from running against the same groupRuleMap at
        // once. Only Loading or a failed initial load blocks; a Failure from a later call does not.
        if (getViewState().value is UiState.Loading<*> || !::groupRuleMap.isInitialized) {
            LOG.info("deleteDualLockRule view model is processing")
            return
        }
        viewState.value = UiState.Loading.ProgressFactory.create(0f)
        viewModelScope.launch(dispatcher) {
            updateRuleType.forEach { ruleType ->
                val deleteRuleIdList = ArrayList<DualLockTransition?>(2)

                // filter builds a new map, so removing entries from groupRuleMap inside this loop
                // does not change the collection being iterated. Every rule id whose value matches
                // is deleted remotely, then dropped locally.
                groupRuleMap.filter { pair ->
                    pair.value == ruleType
                }.forEach { deleteRule ->
                    when (
                        val liveDeleteGroupRuleResult =
                            dualLockRepository.deleteGroupRule(groupId, deleteRule.key)
                    ) {
                        is Result.Success -> {
                            // The local entry is removed only after the remote delete succeeds, so
                            // the map keeps matching the server for the rules handled so far.
                            deleteRuleIdList.add(groupRuleMap.remove(deleteRule.key))
                        }
                        is Result.Failure -> {
                            LOG.error("delete dual lock group rule error ${liveDeleteGroupRuleResult.error}")
                            viewState.postValue(
                                UiState.Failure.ViewEventErrorFactory.createEvent("delete dual lock rule error")
                            )
                            // This return leaves the whole coroutine, not just this type. Rules
                            // deleted before the failure stay removed from the map, later ones are
                            // untouched, and Updated is not posted.
                            return@launch
                        }
                    }
                }
            }
            // Updated is posted even when no stored rule matched any requested type.
            viewState.postValue(UiState.Success.ContentFactory.create(ViewState.Updated))
        }
    }

    /**
     * Needs only groupId. On success it posts Delinked and leaves the cached locks and rules as
     * they were.
     */
    fun delinkDualLock() {
        if (getViewState().value is UiState.Loading<*> || !::groupId.isInitialized) {
            LOG.debug("deLinkedDualLock view model is processing")
            return
        }
        viewState.value = UiState.Loading.ProgressFactory.create(0f)

        viewModelScope.launch(dispatcher) {
            when (val liveDeleteDualLockGroup = dualLockRepository.delinkDualLockGroup(groupId)) {
                is Result.Success -> {
                    viewState.postValue(UiState.Success.ContentFactory.create(ViewState.Delinked))
                }
                is Result.Failure -> {
                    LOG.error("de-linked dual lock error ${liveDeleteDualLockGroup.error}")
                    viewState.postValue(
                        UiState.Failure.ViewEventErrorFactory.createEvent("de-linked error")
                    )
                }
            }
        }
    }

    /**
     * tag is used only as the payload of the failure event, so the screen can tell which toggle's
     * change failed. Any transitions not passed in are not added to the rule list built here.
     */
    fun updateDualLockSetting(
        tag: DualLockEventType,
        updateRuleTypeList: List<DualLockTransition>
    ) {
        if (getViewState().value is UiState.Loading<*> || !::groupId.isInitialized) {
            LOG.info("updateDualLockSetting view model is processing")
            return
        }
        viewState.value = UiState.Loading.ProgressFactory.create(0f)

        viewModelScope.launch(dispatcher) {
            val ruleList = buildDualLockRules(updateRuleTypeList)

            // The rule list is sent together with groupId and primaryLockId, and the repository's
            // returned map becomes the new local rule cache.
            when (val liveGroupRule = dualLockRepository.updateGroupRules(groupId, primaryLockId, ruleList)) {
                is Result.Success -> {
                    // Assigning here also sets groupRuleMap when the initial rule fetch had
                    // failed, after which deleteDualLockRule is no longer blocked by it.
                    groupRuleMap = liveGroupRule.data
                    // Success reports only Updated; the toggle states from the initial load are
                    // not rebuilt from the new map.
                    viewState.postValue(UiState.Success.ContentFactory.create(ViewState.Updated))
                }
                is Result.Failure -> {
                    LOG.error("set dual lock group rule error ${liveGroupRule.error}")
                    viewState.postValue(
                        UiState.Failure.ViewEventErrorFactory.createEvent(
                            "put group rule error",
                            payload = tag
                        )
                    )
                }
            }
        }
    }
}
