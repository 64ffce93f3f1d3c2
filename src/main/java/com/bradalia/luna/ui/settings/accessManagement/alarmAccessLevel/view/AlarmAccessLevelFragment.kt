/*
 * Shows the access levels a user can hold for an alarm hub as a recycler list and saves the chosen
 * level. A fragment-scoped AlarmAccessLevelViewModel, built from the nav arguments userId and
 * alarmHubId, supplies header data, errors and save results through LiveData observed in
 * onViewCreated. An activity-scoped AccessControlBaseViewModel carries back-press and save events
 * between this screen and its host. Starting a save disables the button until a failure re-enables
 * it or a success navigates back.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentLockAccessLevelBinding
import com.bradalia.luna.databinding.Gmv2SettingRecyclerLayoutBinding
import com.bradalia.luna.orchestra.util.recycler.BaseRecyclerFragment
import com.bradalia.luna.orchestra.util.recycler.SimpleListItemModelEqualityDiffer
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.settings.accessManagement.AccessManagementNavigator
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.viewmodel.AlarmAccessLevelViewModel
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.viewmodel.AlarmAccessLevelViewModel.AlarmAccessLevelCoreData
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.viewmodel.AlarmAccessLevelViewModelFactory
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModel.AccessControlEvent
import com.bradalia.luna.ui.settings.accessManagement.viewmodel.AccessControlBaseViewModelFactory
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelListItemData
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelItemIdentifier
import com.bradalia.luna.ui.settings.dualLock.DualLockErrorHandler
import com.bradalia.luna.orchestra.util.recycler.ListItemModel
import org.slf4j.LoggerFactory
import com.bradalia.luna.orchestra.util.recycler.RecyclerConfig
import com.bradalia.luna.orchestra.util.recycler.RecyclerConfigBuilder
import com.bradalia.luna.orchestra.util.recycler.ViewHolderFactory

class AlarmAccessLevelFragment :
    BaseRecyclerFragment<AccessLevelItemIdentifier, AccessLevelListItemData, BaseListItemModelViewHolder<AccessLevelItemIdentifier, AccessLevelListItemData>, AlarmAccessLevelViewModel>() {

    /**
     * Scoped to the activity, so events the host sends reach this fragment and BackPressHandled
     * replies go back the same way.
     */
    private val sharedViewModel by activityViewModels<AccessControlBaseViewModel>(factoryProducer = {
        AccessControlBaseViewModelFactory()
    })

    /**
     * Set in onCreate, so it exists before any observer registered in onViewCreated can pass it an
     * error.
     */
    private lateinit var errorHandler: DualLockErrorHandler
    /**
     * Bound onto the root of FragmentLockAccessLevelBinding rather than inflated, so both bindings
     * point at one view tree.
     */
    private lateinit var viewBinding: Gmv2SettingRecyclerLayoutBinding
    private val navArgs: AlarmAccessLevelFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        errorHandler = DualLockErrorHandler(this) { AccessManagementNavigator.navigateBack(this) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base view is discarded; the root of this fragment's own layout is what gets
        // returned.
        super.onCreateView(inflater, container, savedInstanceState)
        val rootLayout = FragmentLockAccessLevelBinding.inflate(inflater, container, false)
        viewBinding = Gmv2SettingRecyclerLayoutBinding.bind(rootLayout.root)
        viewBinding.saveButton.setOnClickListener { saveChanges() }
        viewBinding.recyclerView.addItemDecoration(AccessManagementNavigator.createItemDecoration(requireActivity()))
        return rootLayout.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner, so they are dropped when the view is destroyed and
        // registered again when it is recreated.
        val viewModel = getViewModel()
        viewModel.coreDataState.observe(viewLifecycleOwner) { it?.let(::handleCoreDataUpdate) }
        viewModel.errorState.observe(viewLifecycleOwner) { it?.let(errorHandler::handleError) }
        viewModel.saveState.observe(viewLifecycleOwner) { handleResultData(it) }
        // A BackPressed event registers an observer on hasChanges that answers the host with
        // BackPressHandled and the current value. SaveClicked takes the same path as the save
        // button, and any other event is only logged.
        sharedViewModel.events.observe(viewLifecycleOwner) {
            when (it) {
                is AccessControlEvent.BackPressed -> viewModel.hasChanges.observe(viewLifecycleOwner) { hasChanges ->
                    sharedViewModel.sendEvent(AccessControlEvent.BackPressHandled(hasChanges))
                }
                is AccessControlEvent.SaveClicked -> saveChanges()
                else -> logger.warn("there is not back press or save event")
            }
        }
    }

    /**
     * ViewModelProviders.of(this, …) scopes the view model to this fragment, and the factory
     * receives userId and alarmHubId from the navigation arguments.
     */
    override fun createViewModel(savedInstanceState: Bundle?): AlarmAccessLevelViewModel {
        return ViewModelProviders.of(
            this,
            AlarmAccessLevelViewModelFactory(navArgs.userId, navArgs.alarmHubId)
        ).get(AlarmAccessLevelViewModel::class.java)
    }

    override fun onUserActionResult(userActionResult: Int, data: Any?) {
        // no-op
    }

    override fun createDiffer(): DiffUtil.ItemCallback<ListItemModel<AccessLevelItemIdentifier, AccessLevelListItemData>> {
        return SimpleListItemModelEqualityDiffer()
    }

    override fun createListConfig(): RecyclerConfig {
        // View type 1 maps to the title/value/link row layout that AlarmAccessLevelViewHolder
        // binds.
        return RecyclerConfigBuilder.create().addViewType(1, R.layout.gmv2_item_title_value_link).build()
    }

    override fun createViewHolderFactory(): ViewHolderFactory<BaseListItemModelViewHolder<AccessLevelItemIdentifier, AccessLevelListItemData>> {
        return AlarmAccessLevelViewHolderFactory()
    }

    /**
     * The button is disabled before the save starts so repeated taps cannot queue more saves; only
     * a Failure in handleResultData turns it back on.
     */
    private fun saveChanges() {
        viewBinding.saveButton.isEnabled = false
        getViewModel().save()
    }

    private fun handleCoreDataUpdate(coreData: AlarmAccessLevelCoreData) {
        val profileUser = coreData.profileUser
        AccessManagementNavigator.loadImage(
            requireActivity(),
            profileUser.thumbnailUrl,
            viewBinding.headerLayout.imageView
        )
        viewBinding.headerLayout.description.text =
            resources.getString(R.string.accessmanagement_profileuser_wrapper_accesslevel, profileUser.firstName)
        // Compares IDs so the save button is hidden when the profile shown belongs to the
        // signed-in user. For example, equal userIDs give GONE.
        val isCurrentUser = profileUser.userID == coreData.currentUser.userID
        viewBinding.saveButton.visibility = if (isCurrentUser) View.GONE else View.VISIBLE
    }

    /**
     * Success leaves the screen, and Failure reports the error and re-enables save. Any other
     * UiState, such as a pending one, is only logged.
     */
    private fun handleResultData(result: UiState<Unit>) {
        if (result is UiState.Success) {
            AccessManagementNavigator.navigateBack(this)
        } else if (result is UiState.Failure) {
            errorHandler.handleError(result.error)
            viewBinding.saveButton.isEnabled = true
        } else {
            logger.warn("save result not match")
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(AlarmAccessLevelFragment::class.java.simpleName)
    }
}
