/*
 * Drives a screen where the signed-in user views, and may change, another user's access level on
 * one alarm hub. When constructed, it loads the hub, its house, the profile user and the current
 * user on `workerDispatcher`. It then posts either an initialization error or an
 * `AlarmAccessLevelCoreData` to LiveData. The recycler reads its items from that same LiveData
 * through `getListData`. Selecting an item rebuilds the core data with the chosen level. `save()`
 * sends the selected level as an Rx request bridged into a coroutine, syncs the house on success
 * and posts the outcome to `saveState`.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.model.House
import com.bradalia.luna.model.User
import com.bradalia.luna.orchestra.util.recycler.BaseRecyclerFragment
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.utils.viewmodel.ViewModelException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevel
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelItemIdentifier
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelListItemData
import com.bradalia.luna.ui.settings.accessManagement.AccessRequests
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessState
import com.bradalia.luna.repository.AlarmRepository
import com.bradalia.luna.utils.viewmodel.ViewModelEventSource
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.orchestra.util.recycler.ItemActionHandler
import com.bradalia.luna.orchestra.util.recycler.ListDataProvider
import com.bradalia.luna.orchestra.util.recycler.ListItemModel
import com.bradalia.luna.orchestra.util.recycler.UserAction
import io.reactivex.functions.Consumer
import org.slf4j.LoggerFactory
import org.slf4j.Logger

class AlarmAccessLevelViewModel(
    private val profileUserId: String,
    private val alarmHubId: String,
    private val houseRepository: HouseRepository,
    private val alarmRepository: AlarmRepository,
    private val workerDispatcher: CoroutineDispatcher,
) : ViewModel(),
    ListDataProvider<BaseRecyclerFragment.ListContainer<ListItemModel<AccessLevelItemIdentifier, out AccessLevelListItemData>>>,
    ItemActionHandler<AccessLevelItemIdentifier, AccessLevelListItemData> {


    /**
     * Holds everything the screen needs. It also serves as the recycler's list container, so each
     * new `coreData` value re-renders the list with `accessState.listItems`.
     */
    data class AlarmAccessLevelCoreData(
        val currentUser: User,
        val profileUser: User,
        val alarmHub: AlarmHub,
        val accessState: AccessState,
    ) : BaseRecyclerFragment.ListContainer<ListItemModel<AccessLevelItemIdentifier, out AccessLevelListItemData>> {
        override fun getItems(): List<ListItemModel<AccessLevelItemIdentifier, out AccessLevelListItemData>> {
            return accessState.listItems
        }
    }


    /**
     * Null until `prepareData` finishes without error, and stays null if any lookup fails. Until
     * then `requireCoreData`, `save()`, `hasChanges` and item selection throw.
     */
    private val coreData: MutableLiveData<AlarmAccessLevelCoreData?> = MutableLiveData()
    private val errorData: MutableLiveData<ViewModelException?> = MutableLiveData()
    /**
     * `save()` checks this for `Loading` to ignore repeated taps while a request is in flight.
     */
    private val saveStatus: MutableLiveData<UiState<Unit>> = MutableLiveData()

    val coreDataState: LiveData<AlarmAccessLevelCoreData?>
        get() = coreData

    val errorState: LiveData<ViewModelException?>
        get() = errorData

    val saveState: LiveData<UiState<Unit>>
        get() = saveStatus

    /**
     * A new LiveData is built on each read from the core data at that moment, so it does not
     * update after later selections. For example, with current GUEST it is true for new OWNER and
     * false for new null or new GUEST.
     */
    val hasChanges: LiveData<Boolean>
        get() {
            val coreData: AlarmAccessLevelCoreData = requireCoreData()
            return MutableLiveData<Boolean>().apply {
                value =
                    coreData.accessState.newAccessLevel != null && coreData.accessState.newAccessLevel != coreData.accessState.currentAccessLevel
            }
        }


    init {
        prepareData()
    }


    /**
     * Rebuilds the whole state, re-reading credentials for both users from `alarmRepository` on
     * every call. `alarmAccessLevel` is the user's pending choice, null on the first load, and
     * goes to the Builder as its second argument.
     */
    private fun buildCoreData(
        currentUser: User,
        profileUser: User,
        alarmHub: AlarmHub,
        alarmAccessLevel: AccessLevel? = null,
    ): AlarmAccessLevelCoreData {
        val isCurrentUser = currentUser.userID == profileUser.userID
        val profileUserAlarmHubAccess = alarmRepository.getCredentials(alarmHub.id, profileUser.userID)
        val currentUserAlarmHubAccess = alarmRepository.getCredentials(alarmHub.id, currentUser.userID)
        val canBeOwner = profileUserAlarmHubAccess?.canBeOwner ?: false
        val isGuest = profileUserAlarmHubAccess?.isGuest ?: false
        // The viewer's own `canBeOwner` decides whether the options are editable. A viewer with no
        // credentials gets false, so every option is disabled.
        val canViewAlarmCode = currentUserAlarmHubAccess?.canBeOwner ?: false
        // For example, a profile user with isGuest true and canBeOwner false yields GUEST. If both
        // are false, the state falls through to NONE.
        val canUpdatePermissions = isGuest || canBeOwner
        // The first Builder argument depends only on the profile user's credentials: OWNER if
        // canBeOwner, GUEST if only isGuest, otherwise NONE. The enabled flags depend on who is
        // viewing.
        val accessState = if (canViewAlarmCode) {
            // The current user may change other users' access levels
            if (isCurrentUser) {
                // Your own access level cannot be changed here
                AccessState.Builder(
                    AccessLevel.OWNER,
                    alarmAccessLevel
                )
                    .setNoneEnabled(false)
                    .setOwnerEnabled(false)
                    .setGuestEnabled(false)
                    .build()
            } else {
                // Editing another user's access level
                if (canBeOwner) {
                    AccessState.Builder(
                        AccessLevel.OWNER,
                        alarmAccessLevel
                    )
                        .setNoneEnabled(true)
                        .setOwnerEnabled(true)
                        .setGuestEnabled(true)
                        .build()
                } else if (canUpdatePermissions) {
                    AccessState.Builder(
                        AccessLevel.GUEST,
                        alarmAccessLevel
                    )
                        .setNoneEnabled(true)
                        .setOwnerEnabled(true)
                        .setGuestEnabled(true)
                        .build()
                } else {
                    AccessState.Builder(
                        AccessLevel.NONE,
                        alarmAccessLevel
                    )
                        .setNoneEnabled(true)
                        .setOwnerEnabled(true)
                        .setGuestEnabled(true)
                        .build()
                }
            }
        } else {
            // Access levels cannot be modified by the current user
            if (canBeOwner) {
                AccessState.Builder(
                    AccessLevel.OWNER,
                    alarmAccessLevel
                )
                    .setNoneEnabled(false)
                    .setOwnerEnabled(false)
                    .setGuestEnabled(false)
                    .build()
            } else if (canUpdatePermissions) {
                AccessState.Builder(
                    AccessLevel.GUEST,
                    alarmAccessLevel
                )
                    .setNoneEnabled(false)
                    .setOwnerEnabled(false)
                    .setGuestEnabled(false)
                    .build()
            } else {
                AccessState.Builder(
                    AccessLevel.NONE,
                    alarmAccessLevel
                )
                    .setNoneEnabled(false)
                    .setOwnerEnabled(false)
                    .setGuestEnabled(false)
                    .build()
            }
        }

        // `currentUser`, `profileUser` and `alarmHub` are carried along so that
        // `changeAccessLevel` and `saveAccess` can rebuild or send without reloading them.
        return AlarmAccessLevelCoreData(currentUser, profileUser, alarmHub, accessState)
    }

    /**
     * Fails fast when called before loading succeeds, instead of acting on missing data.
     */
    private fun requireCoreData(): AlarmAccessLevelCoreData {
        return coreData.value
            ?: throw IllegalStateException("Core data is null.")
    }

    private fun findProfileUser(house: House): User? {
        // A missing entry yields null, which `prepareData` reports as an initialization error.
        return house.allUsers[profileUserId] as User?
    }

    private fun prepareData(): Job {
        // The lookups run in order: hub, house, profile user, current user. The first one missing
        // posts a single `ViewModelException` with code `INITIALIZATION` and ends the coroutine,
        // leaving `coreData` null. `postValue` is used because this runs on `workerDispatcher`.
        return viewModelScope.launch(context = workerDispatcher, block = {
            val alarmHub = alarmRepository.getAlarmHub(alarmHubId)
            if (alarmHub == null) {
                errorData.postValue(
                    ViewModelException(
                        code = ViewModelEventSource.INITIALIZATION,
                        message = "Cannot find the Alarm hub for id $alarmHubId"
                    )
                )
                return@launch
            }

            val house = houseRepository.getHouseById(alarmHub.houseId)
            if (house == null) {
                errorData.postValue(
                    ViewModelException(
                        code = ViewModelEventSource.INITIALIZATION,
                        message = "Cannot find the house (${alarmHub.houseId}) associated with " +
                                "Alarm hub ($alarmHubId)"
                    )
                )
                return@launch
            }

            val profileUser = findProfileUser(house)
            if (profileUser == null) {
                errorData.postValue(
                    ViewModelException(
                        code = ViewModelEventSource.INITIALIZATION,
                        message = "Cannot find the profile user ${profileUserId}"
                    )
                )
                return@launch
            }

            val currentUser = User.currentUser()
            if (currentUser == null) {
                errorData.postValue(
                    ViewModelException(
                        code = ViewModelEventSource.INITIALIZATION,
                        message = "Could not retrieve the current user. Is someone signed-in?"
                    )
                )
                return@launch
            }

            val coreData = buildCoreData(currentUser, profileUser, alarmHub)
            this@AlarmAccessLevelViewModel.coreData.postValue(coreData)
        })
    }

    /**
     * Uses `value =` on LiveData, so it must be called on the main thread. The core data is
     * captured before launching, so selections made after this call do not affect the request
     * already started.
     */
    fun save() {
        if (saveStatus.value is UiState.Loading) {
            LOG.info("user want to save, but it working now")
            return
        }
        val coreData = requireCoreData()
        // Set synchronously, so a second `save()` made right away sees `Loading` and returns.
        saveStatus.value = UiState.Loading.create(0f)
        viewModelScope.launch(workerDispatcher) {
            saveAccess(coreData)
        }
    }

    private suspend fun saveAccess(coreData: AlarmAccessLevelCoreData) {

        // With no selection, the current level is re-sent. `NONE` maps to a null hub role.
        val accessLevel = coreData.accessState.newAccessLevel ?: coreData.accessState.currentAccessLevel
        val hubAccessLevel = toHubAccessLevel(accessLevel)


        // The house is re-fetched only to get its id for the sync after success. If it is missing,
        // the call posts `Failure` with code `EVENT` and sends no request.
        val house = houseRepository.getHouseById(coreData.alarmHub.houseId)
        if (house == null) {
            saveStatus.postValue(UiState.Failure(ViewModelException(code = ViewModelEventSource.EVENT)))
            return
        }
        val accessData = alarmRepository.getCredentials(coreData.alarmHub.id, coreData.profileUser.userID)

        var oldCanOwner = false
        var oldCanGuest = false
        if (accessData != null) {
            // True only when `accessLevels` contains an entry equal to `OWNER.level` and that
            // entry is not blank. No credentials at all leaves both flags false.
            oldCanOwner = accessData.accessLevels
                .firstOrNull { it == AccessLevel.OWNER.level }
                ?.isNotBlank() ?: false
            oldCanGuest = accessData.accessLevels
                .firstOrNull { it == AccessLevel.GUEST.level }
                ?.isNotBlank() ?: false

        }
        // Bridges the Rx call into this coroutine. A success emits the Boolean result. An error is
        // logged and resumes with false, so this expression never throws for request errors.
        val result = suspendCancellableCoroutine<Boolean> { continuation ->

            val disposable = AccessRequests.changeAccessLevel(
                coreData.alarmHub,
                coreData.profileUser,
                null,
                hubAccessLevel,
                oldCanOwner,
                oldCanGuest
            ).subscribe(Consumer { result: Any? ->
                continuation.resume(result as Boolean) { }
            }, Consumer { throwable: Any? ->
                LOG.error(
                    "Failure to update lock permissions",
                    (throwable as Throwable)
                )
                continuation.resume(false) { }
            })
            // If the coroutine is cancelled, for example when `viewModelScope` ends, the Rx
            // subscription is disposed so the request's callbacks no longer resume it.
            continuation.invokeOnCancellation { disposable.dispose() }

        }
        // The house is synced only after a successful change, and before the result is posted.
        if (result) {
            LOG.info("Syncing house data")
            houseRepository.syncHouse(house.houseID)
        }
        val state = if (result) {
            UiState.Success.create(Unit)
        } else {
            UiState.Failure(
                ViewModelException(
                    code = ViewModelEventSource.EVENT,
                    message = "Failed to change access level to $accessLevel to " +
                            "Alarm Hub for ${coreData.profileUser.firstName}"
                )
            )
        }
        // Posting `Success` or `Failure` replaces `Loading`, which lets `save()` run again.
        saveStatus.postValue(state)

    }

    /**
     * Selecting the level that is already pending is a no-op. Otherwise, the state is rebuilt with
     * the new choice, which also recomputes the enabled flags from fresh credentials. This uses
     * `value =`, so it must run on the main thread.
     */
    private fun changeAccessLevel(alarmAccessLevel: AccessLevel) {
        val coreData = requireCoreData()
        if (coreData.accessState.newAccessLevel == alarmAccessLevel) {
            return
        }
        val newCoreData = buildCoreData(
            coreData.currentUser,
            coreData.profileUser,
            coreData.alarmHub,
            alarmAccessLevel
        )
        this.coreData.value = newCoreData
    }



    /**
     * The `when` covers all three levels. `NONE` becomes a null role, which is passed to
     * `changeAccessLevel` as the hub access level.
     */
    private fun toHubAccessLevel(accessLevel: AccessLevel): AlarmHub.Role? {
        return when (accessLevel) {
            AccessLevel.OWNER -> {
                AlarmHub.Role.OWNER
            }

            AccessLevel.GUEST -> {
                AlarmHub.Role.GUEST
            }

            AccessLevel.NONE -> {
                null
            }
        }
    }

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(
            AlarmAccessLevelViewModel::class.java.simpleName
        )
    }


    override fun getListData(): LiveData<BaseRecyclerFragment.ListContainer<ListItemModel<AccessLevelItemIdentifier, out AccessLevelListItemData>>> {
        // The cast relies on `AlarmAccessLevelCoreData` implementing `ListContainer`, so the
        // recycler observes the same LiveData that every rebuild updates.
        return coreData as LiveData<BaseRecyclerFragment.ListContainer<ListItemModel<AccessLevelItemIdentifier, out AccessLevelListItemData>>>
    }

    override fun onItemAction(
        item: ListItemModel<AccessLevelItemIdentifier, out AccessLevelListItemData>,
        userAction: UserAction<out AccessLevelItemIdentifier>,
    ): LiveData<Pair<Int, Any?>> {


        // The result is a view-type code and a payload: 0 after a selection, 1 for a modify
        // action. Each call wraps it in a new LiveData.
        val (viewType, payload) = when (userAction) {
            is UserAction.Select -> {
                when (item.identifier) {
                    AccessLevelItemIdentifier.ID_NONE,
                    AccessLevelItemIdentifier.ID_GUEST,
                    AccessLevelItemIdentifier.ID_OWNER -> {
                        // Items with these three identifiers are expected to carry
                        // `AccessLevelItemData`. Any other data type makes this cast throw.
                        changeAccessLevel((item.data as AccessLevelListItemData.AccessLevelItemData).accessLevel)
                        0 to Unit

                    }
                }
            }

            is UserAction.Modify -> {
                // Modify actions change nothing here. They only log and return code 1.
                LOG.debug("No modifications are allowed here")
                1 to Unit
            }

        }

        return MutableLiveData(viewType to payload)
    }
}
