/*
 * Shows one user's access schedule for one alarm hub as a recycler list, with a profile header and
 * a save button, and sends edits and saves to a fragment-scoped view model built from the
 * navigation arguments' userId and alarmHubId. That view model publishes schedule data, errors and
 * save results through LiveData that this fragment turns into view state. An activity-scoped
 * access-control view model relays back-press and save events from the host. Date and time
 * requests arrive through onUserActionResult, which opens a picker and writes the chosen value
 * back through updateItem as a UTC DateTime. The single disposable field holds the live picker
 * subscription, and saving hides the content behind the progress bar until a result arrives.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.bradalia.luna.databinding.FragmentLockAccessScheduleBinding
import com.bradalia.luna.databinding.Gmv2SettingRecyclerLayoutBinding
import com.bradalia.luna.orchestra.util.recycler.BaseRecyclerFragment
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.pickers.DatePickerFragment
import com.bradalia.luna.ui.pickers.TimePickerFragment
import com.bradalia.luna.ui.settings.accessManagement.AccessManagementNavigator
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.viewmodel.AlarmAccessScheduleViewModel
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.viewmodel.AlarmAccessScheduleViewModelFactory
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModelFactory
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalTime
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AccessSchedule
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleDate
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleItemIdentifier
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleListItemData
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.AlarmAccessScheduleTime
import org.slf4j.LoggerFactory
import com.bradalia.luna.ui.settings.accessManagement.alarmaccessschedule.model.DateComparisons
import com.bradalia.luna.ui.settings.dualLock.DualLockErrorHandler
import com.bradalia.luna.orchestra.util.recycler.RecyclerConfig
import com.bradalia.luna.orchestra.util.recycler.RecyclerConfigBuilder
import com.bradalia.luna.R
import com.bradalia.luna.orchestra.util.recycler.ListItemEvent
import com.bradalia.luna.orchestra.util.recycler.ListItemModel
import io.reactivex.disposables.Disposable
import com.bradalia.luna.orchestra.util.recycler.ViewHolderFactory

class AlarmAccessScheduleFragment : BaseRecyclerFragment<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData, BaseListItemModelViewHolder<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>, AlarmAccessScheduleViewModel>() {

    /**
     * Set in onCreateView from the freshly inflated root; the lateinit view fields below are
     * copied from it there, so none of them may be read before onCreateView has run.
     */
    private lateinit var binding: Gmv2SettingRecyclerLayoutBinding
    private lateinit var saveButton: Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var headerLayout: LinearLayout
    private lateinit var headerDivider: View

    private val args by navArgs<AlarmAccessScheduleFragmentArgs>()
    private val accessControlViewModel: AccessControlBaseViewModel by activityViewModels { AccessControlBaseViewModelFactory() }
    private lateinit var errorHandler: DualLockErrorHandler
    /**
     * Holds at most one picker subscription at a time: each picker branch disposes the previous
     * one before storing its own, and onDestroyView disposes whatever is left.
     */
    private var disposable: Disposable? = null
    /**
     * Recomputed on every schedule update by comparing the current user's ID with the profile
     * user's ID; handleResultData reads it to decide whether the save button stays visible after a
     * failed save.
     */
    private var isNotCurrentUser = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it exists before onViewCreated passes handleError to
        // errorLiveData; its callback leaves the screen through navigateBack.
        errorHandler = DualLockErrorHandler(this) { navigateBack() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = FragmentLockAccessScheduleBinding.inflate(inflater, container, false).root
        binding = Gmv2SettingRecyclerLayoutBinding.bind(root)
        saveButton = binding.saveButton
        recyclerView = binding.recyclerView
        progressBar = binding.loadingAccessScheduleView
        headerLayout = binding.headerLayout.headerLayout
        headerDivider = binding.headerDivider.headerDivider
        saveButton.setOnClickListener { saveSchedule() }
        // The decoration is built from the activity, so this needs the fragment to be attached,
        // which holds during onCreateView.
        recyclerView.addItemDecoration(AccessManagementNavigator.createItemDecoration(requireActivity()))
        return root
    }

    override fun onDestroyView() {
        // Disposing here stops a picker result that arrives after the view is destroyed from still
        // calling updateItem through the subscription.
        disposable?.let {
            it.dispose()
            disposable = null
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Content stays hidden behind the progress bar until the first scheduleLiveData value
        // reaches handleCoreDataUpdate.
        progressBar.visibility = View.VISIBLE
        hideScheduleViews()
        val model = getViewModel()
        model.apply {
            errorLiveData.observe(viewLifecycleOwner, errorHandler::handleError)
            scheduleLiveData.observe(viewLifecycleOwner, ::handleCoreDataUpdate)
            saveStatusLiveData.observe(viewLifecycleOwner, ::handleResultData)
        }
        // BackPressed is answered by reading hasUnsavedChanges and replying with BackPressHandled
        // that carries the flag, so the host decides whether to confirm; SaveClicked takes the
        // same path as the save button.
        accessControlViewModel.events.observe(viewLifecycleOwner) {
            when (it) {
                is AccessControlBaseViewModel.AccessControlEvent.BackPressed -> model.hasUnsavedChanges().observe(viewLifecycleOwner) { hasUnsavedChanges ->
                    accessControlViewModel.sendEvent(AccessControlBaseViewModel.AccessControlEvent.BackPressHandled(hasUnsavedChanges))
                }
                is AccessControlBaseViewModel.AccessControlEvent.SaveClicked -> saveSchedule()
                else -> logger.warn("there is not back press or save event")
            }
        }
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so the factory's userId
     * and alarmHubId take effect only when no instance exists yet for this fragment.
     */
    override fun createViewModel(savedInstanceState: Bundle?): AlarmAccessScheduleViewModel {
        return ViewModelProviders
                .of(this, AlarmAccessScheduleViewModelFactory(args.userId, args.alarmHubId))
                .get(AlarmAccessScheduleViewModel::class.java)
    }

    /**
     * Maps view type keys 1, 3 and 2 to the title-value-link, recurring and temporary item
     * layouts; each key must be unique for the lookup to pick one layout.
     */
    override fun createListConfig(): RecyclerConfig = RecyclerConfigBuilder
            .create()
            .addViewType(1, R.layout.gmv2_item_title_value_link)
            .addViewType(3, R.layout.gmv2_item_lock_access_schedule_recurring)
            .addViewType(2, R.layout.gmv2_item_lock_access_schedule_temporary)
            .build()

    override fun createViewHolderFactory(): ViewHolderFactory<BaseListItemModelViewHolder<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>> = AlarmAccessScheduleViewHolderFactory()

    @Suppress("UNCHECKED_CAST")
    override fun onUserActionResult(userActionResult: Int, data: Any?) {
        // Pickers show values in this resolved zone, and every chosen value is converted back to
        // UTC before it reaches updateItem.
        val zone = getViewModel().getResolvedTimeZone()
        when (userActionResult) {
            DATE_SELECTION -> {
                // The payload must be a Pair of the date kind and the list item that asked for it;
                // the cast is unchecked.
                val (kind, item) = data as Pair<AlarmAccessScheduleDate, ListItemModel<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>>
                // Only Temporary schedules carry dates, so a date request for Recurring or Always
                // throws IllegalStateException through error().
                when (val schedule = item.data.schedule) {
                    is AccessSchedule.Temporary -> {
                        val rule = schedule.rule
                        when (kind) {
                            AlarmAccessScheduleDate.START_DATE -> {
                                val now = DateTime.now().withZone(zone)
                                val start = rule.startTime.withZone(zone)
                                // Never offer a start date earlier than today
                                val datePicker = DatePickerFragment.newInstance(DateComparisons.later(start, now), now, null)
                                val subscription = datePicker.observeSelection()
                                        .subscribe(
                                                { date: DateTime ->
                                                    val startTime = rule.startTime.withZone(zone).withDate(date.year, date.monthOfYear, date.dayOfMonth).withZone(DateTimeZone.UTC)
                                                    getViewModel().updateItem(item, ListItemEvent.ValueChanged(item.identifier, startTime, kind))
                                                },
                                                {
                                                    logger.error("Unexpected error while updating the Start Time")
                                                }
                                        )
                                // Replacing the earlier subscription leaves only the newest picker
                                // able to update an item.
                                disposable?.let {
                                    it.dispose()
                                    disposable = null
                                }
                                disposable = subscription
                                datePicker.show(childFragmentManager, "start_time")
                            }
                            AlarmAccessScheduleDate.END_DATE -> {
                                // The end date picker opens on the stored end date and also
                                // receives the stored start date.
                                val datePicker = DatePickerFragment.newInstance(rule.endTime.withZone(zone), rule.startTime.withZone(zone), null)
                                val subscription = datePicker.observeSelection()
                                        .subscribe(
                                                { date: DateTime ->
                                                    val endTime = rule.endTime.withZone(zone).withDate(date.year, date.monthOfYear, date.dayOfMonth).withZone(DateTimeZone.UTC)
                                                    getViewModel().updateItem(item, ListItemEvent.ValueChanged(item.identifier, endTime, kind))
                                                },
                                                {
                                                    logger.error("Unexpected error while updating the End Time")
                                                }
                                        )
                                disposable?.let {
                                    it.dispose()
                                    disposable = null
                                }
                                disposable = subscription
                                datePicker.show(childFragmentManager, "end_time")
                            }
                        }
                    }
                    is AccessSchedule.Recurring -> error("Invalid case. Cannot set a date for recurring.")
                    AccessSchedule.Always -> error("Invalid case. Cannot set a date for always.")
                }
            }

            TIME_SELECTION -> {
                val (kind, item) = data as Pair<AlarmAccessScheduleTime, ListItemModel<AlarmAccessScheduleItemIdentifier, AlarmAccessScheduleListItemData>>
                // Recurring and Temporary rules both expose startTime and endTime, so one branch
                // serves both; Always has no times and throws.
                val rule = when (val schedule = item.data.schedule) {
                    is AccessSchedule.Recurring -> schedule.rule
                    is AccessSchedule.Temporary -> schedule.rule
                    AccessSchedule.Always -> error("Invalid case. Cannot set a time for always.")
                }
                when (kind) {
                    AlarmAccessScheduleTime.START_TIME -> {
                        val timePicker = TimePickerFragment.newInstance(rule.startTime.withZone(zone).toLocalTime())
                        val subscription = timePicker.observeSelection()
                                .subscribe(
                                        { time: LocalTime ->
                                            val startTime = rule.startTime.withZone(zone).withTime(time).withZone(DateTimeZone.UTC)
                                            getViewModel().updateItem(item, ListItemEvent.ValueChanged(item.identifier, startTime, kind))
                                        },
                                        {
                                            logger.error("Unexpected error while updating the Start Time")
                                        }
                                )
                        disposable?.let {
                            it.dispose()
                            disposable = null
                        }
                        disposable = subscription
                        timePicker.show(childFragmentManager, "start_time")
                    }
                    AlarmAccessScheduleTime.END_TIME -> {
                        val timePicker = TimePickerFragment.newInstance(rule.endTime.withZone(zone).toLocalTime())
                        val subscription = timePicker.observeSelection()
                                .subscribe(
                                        { time: LocalTime ->
                                            val endTime = rule.endTime.withZone(zone).withTime(time).withZone(DateTimeZone.UTC)
                                            getViewModel().updateItem(item, ListItemEvent.ValueChanged(item.identifier, endTime, kind))
                                        },
                                        {
                                            logger.error("Unexpected error while updating the End Time")
                                        }
                                )
                        disposable?.let {
                            it.dispose()
                            disposable = null
                        }
                        disposable = subscription
                        timePicker.show(childFragmentManager, "end_time")
                    }
                }
            }

            // Expects an Int adapter position; any other payload, or a missing adapter, makes this
            // a no-op.
            ITEM_CHANGED -> {
                (data as? Int)?.let { recyclerView.adapter?.notifyItemChanged(it) }
            }
        }
    }

    /**
     * Runs on every schedule emission, not only the first, so the header, save state and
     * visibility are reapplied each time.
     */
    private fun handleCoreDataUpdate(coreData: AlarmAccessScheduleViewModel.AlarmAccessScheduleCoreData) {
        progressBar.visibility = View.GONE
        showScheduleViews()
        AccessManagementNavigator.loadImage(requireActivity(), coreData.profileUser.thumbnailUrl, binding.headerLayout.imageView)
        // A null hub name is shown as an empty string in the formatted description.
        binding.headerLayout.description.text = getString(R.string.accessmanagement_profileuser_wrapper_schedule, coreData.profileUser.firstName, coreData.alarmHub.name ?: "")
        isNotCurrentUser = coreData.currentUser.userID != coreData.profileUser.userID
        // Enabled state comes from the view model's state; the visibility set next overrides the
        // VISIBLE that showScheduleViews just applied.
        saveButton.isEnabled = coreData.state.isSaveEnabled()
        // The save button is hidden when editing one's own schedule
        saveButton.visibility = if (isNotCurrentUser) View.VISIBLE else View.GONE
    }

    /**
     * Success leaves the screen. Failure reports the error and restores the content that
     * saveSchedule hid. Any other result is only logged.
     */
    private fun handleResultData(result: ViewModelResult<Unit>) {
        when (result) {
            is ViewModelResult.Success -> {
                AccessManagementNavigator.navigateBack(this)
            }

            is ViewModelResult.Failure -> {
                errorHandler.handleError(result.error)
                // Set to INVISIBLE rather than GONE, so the bar keeps its layout space after a
                // failed save.
                progressBar.visibility = View.INVISIBLE
                showScheduleViews()
                // Reapplied because showScheduleViews always makes the save button visible, and
                // one's own schedule must keep it hidden.
                saveButton.visibility = if (isNotCurrentUser) View.VISIBLE else View.GONE
            }

            else -> logger.warn("result not match")
        }
    }

    private fun navigateBack() {
        AccessManagementNavigator.navigateBack(this)
    }

    private fun hideScheduleViews() {
        // Every view is set to HIDDEN_VISIBILITY, which is GONE, so the hidden views take no
        // layout space.
        headerLayout.visibility = HIDDEN_VISIBILITY
        saveButton.visibility = HIDDEN_VISIBILITY
        recyclerView.visibility = HIDDEN_VISIBILITY
        headerDivider.visibility = HIDDEN_VISIBILITY
    }

    private fun showScheduleViews() {
        headerLayout.visibility = View.VISIBLE
        // Always shows the save button; callers that edit one's own schedule hide it again
        // afterwards.
        saveButton.visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        headerDivider.visibility = View.VISIBLE
    }

    private fun saveSchedule() {
        // Content is hidden and the progress bar shown before save starts, so a repeat tap cannot
        // reach the hidden button; handleResultData undoes this on failure.
        hideScheduleViews()
        progressBar.visibility = View.VISIBLE
        getViewModel().save()
    }

    private companion object {
        val logger = LoggerFactory.getLogger(AlarmAccessScheduleFragment::class.java.simpleName)
        const val HIDDEN_VISIBILITY = View.GONE

        // User action codes delivered to onUserAction
        const val TIME_SELECTION = -1
        /**
         * The codes are distinct negative values matched in onUserActionResult; an unmatched code
         * matches no branch, so nothing happens apart from resolving the zone.
         */
        const val DATE_SELECTION = -2
        const val ITEM_CHANGED = -3
    }
}
