/*
 * Loads a user's schedule on an alarm hub in the background, keeps an editable copy in LiveData
 * and writes it back on save. load gathers the hub, both users and the saved schedule, resolves
 * the hub's zone and posts a state that fills the unchosen rows with defaults. onItemAction
 * changes the chosen row, asks the fragment for a picker, or passes a value on to updateItem. save
 * sends the chosen schedule and, on success, records it as saved.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import biweekly.util.DayOfWeek
import com.bradalia.luna.alarms.model.AlarmHub
import com.bradalia.luna.model.User
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.orchestra.util.recycler.BaseRecyclerFragment
import com.bradalia.luna.orchestra.util.recycler.ItemActionHandler
import com.bradalia.luna.orchestra.util.recycler.ListDataProvider
import com.bradalia.luna.orchestra.util.recycler.ListItemEvent
import com.bradalia.luna.orchestra.util.recycler.ListItemModel
import com.bradalia.luna.orchestra.util.recycler.UserAction
import com.bradalia.luna.repository.AlarmRepository
import com.bradalia.luna.repository.HouseRepository
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AccessSchedule
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AccessScheduleJson
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleDate
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleItemIdentifier
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleListItemData
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleTime
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.RecurringRule
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.ScheduleItemState
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.TemporaryRule
import com.bradalia.luna.utils.viewmodel.ViewModelEventSource
import com.bradalia.luna.utils.viewmodel.ViewModelException
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * A user's schedule on an alarm hub: always, recurring or temporary. An owner of the hub picks and
 * edits one (an end before its start is refused) and saves it.
 */
class AlarmAccessScheduleViewModel(
    private val profileUserId: String,
    private val alarmHubId: String,
    private val houseRepository: HouseRepository,
    private val alarmRepository: AlarmRepository,
    private val apiClient: ApiClient,
    private val workerDispatcher: CoroutineDispatcher,
) : ViewModel(), ListDataProvider<BaseRecyclerFragment.ListContainer<ListItemModel<AlarmAccessScheduleItemIdentifier, out AlarmAccessScheduleListItemData>>>, ItemActionHandler<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData> {

    /**
     * The container the recycler reads; the users and hub ride along for texts such as the save
     * failure message.
     */
    data class AlarmAccessScheduleCoreData(val currentUser: User, val profileUser: User, val alarmHub: AlarmHub, val state: ScheduleState) :
        BaseRecyclerFragment.ListContainer<ListItemModel<AlarmAccessScheduleItemIdentifier, out AlarmAccessScheduleListItemData>> {
        override fun getItems() = state.items()
    }

    /** The schedule saved, the row chosen with the schedule each editable row holds, and whether the viewer may change them. */
    data class ScheduleState(val saved: AccessSchedule, val selected: AlarmAccessScheduleItemIdentifier, val temporary: AccessSchedule.Temporary,
                             val recurring: AccessSchedule.Recurring, val editable: Boolean) {
        /**
         * What save sends: the schedule of the chosen row only, so edits in the other rows are
         * kept but not sent.
         */
        val schedule: AccessSchedule get() = when (selected) {
            AlarmAccessScheduleItemIdentifier.ALWAYS -> AccessSchedule.Always
            AlarmAccessScheduleItemIdentifier.TEMPORARY -> temporary
            AlarmAccessScheduleItemIdentifier.RECURRING -> recurring
        }

        fun isSaveEnabled() = editable

        /**
         * Always three rows in a fixed order, Always, Temporary then Recurring, each marked
         * selected when it is the chosen row, all sharing one editable flag.
         */
        fun items() = listOf(AlarmAccessScheduleItemIdentifier.ALWAYS to AccessSchedule.Always, AlarmAccessScheduleItemIdentifier.TEMPORARY to temporary, AlarmAccessScheduleItemIdentifier.RECURRING to recurring).map { (id, schedule) ->
            ListItemModel(id, AlarmAccessScheduleListItemData(schedule, ScheduleItemState(id == selected, editable)), id.viewType)
        }
    }

    private val coreData = MutableLiveData<AlarmAccessScheduleCoreData>()
    private val errorData = MutableLiveData<ViewModelException>()
    private val saveStatus = MutableLiveData<ViewModelResult<Unit>>()
    /**
     * The hub's zone once load has run; until then, or when the hub gives no zone or one forID
     * rejects, it is the phone's zone.
     */
    private var zone: DateTimeZone = DateTimeZone.getDefault()

    val scheduleLiveData: LiveData<AlarmAccessScheduleCoreData> get() = coreData
    val errorLiveData: LiveData<ViewModelException> get() = errorData
    val saveStatusLiveData: LiveData<ViewModelResult<Unit>> get() = saveStatus

    init {
        // Loading starts when the view model is built and runs on the worker dispatcher, which is
        // why load writes LiveData with postValue.
        viewModelScope.launch(workerDispatcher) { load() }
    }

    private suspend fun load() {
        val hub = alarmRepository.getAlarmHub(alarmHubId)
        val profileUser = hub?.let { houseRepository.getHouseById(it.houseId) }?.allUsers?.get(profileUserId)
        val currentUser = User.currentUser()
        // A failing schedule request becomes null, so it ends in the same INITIALIZATION error as
        // a missing hub or user.
        val saved = hub?.let { runCatching { apiClient.getHubUserSchedule(alarmHubId, profileUserId) }.getOrNull() }
        if (hub == null || profileUser == null || currentUser == null || saved == null) {
            errorData.postValue(ViewModelException(ViewModelEventSource.INITIALIZATION, "Cannot load the schedule of $profileUserId on $alarmHubId"))
            return
        }
        zone = hub.timeZone?.let { runCatching { DateTimeZone.forID(it) }.getOrNull() } ?: DateTimeZone.getDefault()
        val schedule = AccessScheduleJson.read(saved, zone)
        // Rows with nothing saved start at 09:00 today in the hub zone: a temporary one lasting
        // until 09:00 tomorrow, and a recurring one running 09:00 to 17:00 on every day.
        val start = DateTime.now(zone).withTimeAtStartOfDay().plusHours(9)
        // Only a hub owner may edit, and never their own schedule: if profileUserId is the
        // viewer's own id, editable is false.
        val state = ScheduleState(
            saved = schedule,
            selected = when (schedule) {
                AccessSchedule.Always -> AlarmAccessScheduleItemIdentifier.ALWAYS
                is AccessSchedule.Temporary -> AlarmAccessScheduleItemIdentifier.TEMPORARY
                is AccessSchedule.Recurring -> AlarmAccessScheduleItemIdentifier.RECURRING
            },
            temporary = schedule as? AccessSchedule.Temporary ?: AccessSchedule.Temporary(TemporaryRule(start, start.plusDays(1)), zone),
            recurring = schedule as? AccessSchedule.Recurring
                ?: AccessSchedule.Recurring(RecurringRule(start, start.plusHours(8), DayOfWeek.values().toSet()), zone),
            editable = alarmRepository.getCredentials(alarmHubId, currentUser.userID)?.canBeOwner == true && currentUser.userID != profileUserId,
        )
        coreData.postValue(AlarmAccessScheduleCoreData(currentUser, profileUser, hub, state))
    }

    fun getResolvedTimeZone(): DateTimeZone = zone

    /**
     * Computed once from the current value, so the LiveData it returns does not follow later
     * edits; before loading it holds false.
     */
    fun hasUnsavedChanges(): LiveData<Boolean> = MutableLiveData(coreData.value?.let { it.state.schedule != it.state.saved } ?: false)

    /**
     * LiveData is invariant, so the core data's LiveData is cast to the container type the
     * provider interface asks for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getListData() = coreData as LiveData<BaseRecyclerFragment.ListContainer<ListItemModel<AlarmAccessScheduleItemIdentifier, out AlarmAccessScheduleListItemData>>>

    override fun onItemAction(item: ListItemModel<AlarmAccessScheduleItemIdentifier, out AlarmAccessScheduleListItemData>, userAction: UserAction<out AlarmAccessScheduleItemIdentifier>): LiveData<Pair<Int, Any?>> {
        val core = coreData.value
        // Before loading, or for a viewer who may not edit, every action is ignored and answers
        // NO_RESULT.
        if (core == null || !core.state.editable) return MutableLiveData(NO_RESULT to null)
        // Date and time taps return a code with the tag and row, so the fragment can open a
        // picker; the picked value comes back later through updateItem.
        return MutableLiveData(
            when (userAction) {
                is UserAction.Select -> when (val tag = userAction.tag) {
                    is AlarmAccessScheduleDate -> DATE_SELECTION to (tag to item)
                    is AlarmAccessScheduleTime -> TIME_SELECTION to (tag to item)
                    else -> {
                        // Any other Select tag chooses the tapped row; setValue is used, so this
                        // runs on the main thread.
                        coreData.value = core.copy(state = core.state.copy(selected = item.identifier))
                        NO_RESULT to null
                    }
                }
                is UserAction.Modify -> {
                    updateItem(item, ListItemEvent.ValueChanged(item.identifier, userAction.value, userAction.tag))
                    NO_RESULT to null
                }
            }
        )
    }

    /** Sets a start or end (a date and time) or toggles a week day; a change putting the end before the start is refused. */
    fun updateItem(item: ListItemModel<AlarmAccessScheduleItemIdentifier, out AlarmAccessScheduleListItemData>, event: ListItemEvent.ValueChanged<AlarmAccessScheduleItemIdentifier>) {
        val core = coreData.value ?: return
        val state = core.state
        val value = event.value
        val newState = when (val schedule = item.data.schedule) {
            is AccessSchedule.Temporary -> {
                // A temporary row takes a whole DateTime for date and time tags alike; a start tag
                // sets the start, and any other tag sets the end.
                val time = value as DateTime
                val rule = if (event.tag == AlarmAccessScheduleDate.START_DATE || event.tag == AlarmAccessScheduleTime.START_TIME) {
                    schedule.rule.copy(startTime = time)
                } else {
                    schedule.rule.copy(endTime = time)
                }
                // Full instants are compared, so an end at 17:00 on the day before a 09:00 start
                // is refused and the state stays as it was.
                if (rule.endTime.isBefore(rule.startTime)) return refuseEndBeforeStart()
                state.copy(temporary = schedule.copy(rule = rule))
            }
            is AccessSchedule.Recurring -> {
                val rule = when {
                    // A day with a Boolean toggles that day: true adds it and anything else
                    // removes it, so adding a day already present changes nothing.
                    value is Pair<*, *> -> schedule.rule.copy(recurrenceDays =
                        if (value.second == true) schedule.rule.recurrenceDays + (value.first as DayOfWeek) else schedule.rule.recurrenceDays - (value.first as DayOfWeek))
                    event.tag == AlarmAccessScheduleTime.START_TIME -> schedule.rule.copy(startTime = value as DateTime)
                    else -> schedule.rule.copy(endTime = value as DateTime)
                }
                // Only times of day in the hub zone are compared, dates ignored: 09:00 to 08:00 is
                // refused, while 09:00 to 17:00 passes on any dates. A day toggle goes through the
                // same check.
                if (rule.endTime.withZone(zone).toLocalTime().isBefore(rule.startTime.withZone(zone).toLocalTime())) return refuseEndBeforeStart()
                state.copy(recurring = schedule.copy(rule = rule))
            }
            AccessSchedule.Always -> return
        }
        coreData.value = core.copy(state = newState)
    }

    private fun refuseEndBeforeStart() {
        // Refusals carry EVENT, while a failed load carries INITIALIZATION.
        errorData.value = ViewModelException(ViewModelEventSource.EVENT, "The end of a schedule cannot come before its start")
    }

    fun save() {
        // The schedule sent is taken from the state at the moment save is called; edits made while
        // the request runs are not part of it.
        val core = coreData.value ?: return
        viewModelScope.launch(workerDispatcher) {
            val saved = runCatching { apiClient.setHubUserSchedule(alarmHubId, profileUserId, AccessScheduleJson.write(core.state.schedule)) }
            // The saved mark goes through a second launch on the main dispatcher because setValue
            // throws off the main thread; it records the schedule that was sent, not any later
            // edit.
            if (saved.isSuccess) viewModelScope.launch {
                coreData.value?.let { coreData.value = it.copy(state = it.state.copy(saved = core.state.schedule)) }
            }
            // A status is posted on both outcomes; the failure message names the profile user's
            // first name.
            saveStatus.postValue(
                if (saved.isSuccess) ViewModelResult.Success(Unit)
                else ViewModelResult.Failure(ViewModelException(ViewModelEventSource.EVENT, "Failed to save the schedule of ${core.profileUser.firstName}"))
            )
        }
    }

    private companion object {
        // The fragment's user action codes
        const val TIME_SELECTION = -1
        const val DATE_SELECTION = -2
        const val NO_RESULT = 0
    }
}
