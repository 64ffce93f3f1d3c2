/*
 * Settings screen for a linked pair of locks. It reads the two lock ids from the fragment
 * arguments, builds a view model keyed by them, and applies the view model's UiState stream to
 * three switches, a lock-name row, an explanatory message and a delink button. Turning a switch on
 * sends the transitions from buildTransitions to updateDualLockSetting, and turning it off sends
 * the matching transitions to deleteDualLockRule. The stateApplied flag stops switch changes made
 * by code, such as loading the saved settings or rolling back after a failure, from being sent
 * back as new requests. Progress state disables every control while a request is in flight;
 * Loading shows it, and Success or Failure hides it.
 */
package com.bradalia.luna.ui.settings.lock

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.bradalia.luna.R
import com.bradalia.luna.commons.widgets.RippleTitleValueView
import com.bradalia.luna.databinding.FragmentDualLockSettingsBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.settings.accessManagement.AccessManagementNavigator
import com.bradalia.luna.ui.settings.viewmodel.DualLockSettingsFragmentViewModel
import com.bradalia.luna.ui.settings.viewmodel.DualLockSettingsFragmentViewModelFactory
import com.bradalia.luna.ui.widgets.RippleFrameLayout
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.ui.settings.dualLock.DualLockErrorHandler
import com.bradalia.luna.model.duallock.DualLockEventType
import com.bradalia.luna.model.duallock.DualLockTransition
import org.slf4j.LoggerFactory

class DualLockSettingsFragment : BaseFragment() {


    lateinit var lockTogetherLinearLayout: LinearLayout

    lateinit var unlockTogetherLinearLayout: LinearLayout

    lateinit var secureLockTogetherLinearLayout: LinearLayout

    lateinit var unLockTogetherSwitchButton: SwitchCompat

    lateinit var lockTogetherSwitchButton: SwitchCompat

    lateinit var secureLockTogetherSwitchButton: SwitchCompat

    lateinit var delinkedButton: RippleFrameLayout

    lateinit var linkedTitleView: TextView

    lateinit var lockNameTextView: RippleTitleValueView

    lateinit var progressBar: ProgressBar

    lateinit var primaryLockId: String

    lateinit var secondaryLockId: String

    lateinit var dualLockSettingsFragmentViewModel: DualLockSettingsFragmentViewModel

    /**
     * Stays false until the first DualLockSettingsInitProperties has been applied. While it is
     * false, requestDualLockChange returns early, so the switch listeners do nothing.
     */
    var stateApplied = false

    lateinit var unLockTogetherMessageView: TextView

    /**
     * Built lazily on the first error. Its callback navigates back out of this screen, which is
     * the route handleError can take.
     */
    private val viewHelper: DualLockErrorHandler by lazy {
        createViewHelper(this)
    }

    private fun createViewHelper(fragment: DualLockSettingsFragment): DualLockErrorHandler {
        return DualLockErrorHandler(fragment) {
            AccessManagementNavigator.AccessNavigator.navigateBack(fragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflating through a clone wrapped in the AugustPreferences theme gives every view in the
        // binding that style without changing the activity's theme.
        val inflaterStyle = inflater.cloneInContext(ContextThemeWrapper(activity, R.style.AugustPreferences))
        val binding = FragmentDualLockSettingsBinding.inflate(inflaterStyle, container, false)
        lockTogetherSwitchButton = binding.dualLockLockTogetherSwitch
        unLockTogetherSwitchButton = binding.dualLockUnlockTogetherSwitch
        secureLockTogetherSwitchButton = binding.dualLockSecureLockTogetherSwitch
        delinkedButton = binding.dualLockSettingDelinkedContainer
        linkedTitleView = binding.dualLockSettingsLinkedTitle
        lockTogetherLinearLayout = binding.dualLockLockTogetherLinearlayout
        unlockTogetherLinearLayout = binding.dualLockUnlockTogetherLinearlayout
        secureLockTogetherLinearLayout = binding.dualLockSecureLockTogetherLinearlayout
        lockNameTextView = binding.dualLockSettingsLockName
        progressBar = binding.dualLockSettingsProgress
        unLockTogetherMessageView = binding.dualLockSettingsUnlockTogetherMessage
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both ids must be present as non-null strings; otherwise the error is logged and the
        // hosting activity is finished.
        if (arguments == null) {
            logger.error("arguments is null, finish fragment")
            requireActivity().finish()
        } else {
            val primaryLockId = requireArguments().getString(DUAL_LOCK_PRIMARY_LOCK_ID)
            val secondaryLockId = requireArguments().getString(DUAL_LOCK_SECONDARY_LOCK_ID)
            if (primaryLockId == null || secondaryLockId == null) {
                logger.error("arguments get lock id is null, finish fragment")
                requireActivity().finish()
            } else {
                this.primaryLockId = primaryLockId
                this.secondaryLockId = secondaryLockId
            }
        }

        // Controls start out disabled. They are only re-enabled once the view model reports its
        // first Success or Failure.
        showProgressState()
        val factory = DualLockSettingsFragmentViewModelFactory(primaryLockId, secondaryLockId)
        dualLockSettingsFragmentViewModel =
                ViewModelProvider(this, factory)[DualLockSettingsFragmentViewModel::class.java]

        lockTogetherSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            requestDualLockChange(isChecked, DualLockEventType.LOCK)
        }

        unLockTogetherSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            requestDualLockChange(isChecked, DualLockEventType.UNLOCK)
        }

        secureLockTogetherSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            requestDualLockChange(isChecked, DualLockEventType.SECURE)
        }


        delinkedButton.setOnClickListener {
            showDelinkDialog()
        }

        // The observer is bound to viewLifecycleOwner, so updates stop when the view is destroyed,
        // even if the fragment itself is kept.
        dualLockSettingsFragmentViewModel.getViewState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Success -> {
                    when(val viewState = state.data) {
                        is DualLockSettingsFragmentViewModel.ViewState.DualLockSettingsInitProperties -> {
                            // Setting isChecked fires the switch's OnCheckedChangeListener when
                            // the value changes. Clearing the flag first keeps these programmatic
                            // writes from calling updateDualLockSetting or deleteDualLockRule.
                            stateApplied = false
                            lockTogetherSwitchButton.isChecked = viewState.lockTogether
                            unLockTogetherSwitchButton.isChecked = viewState.unLockTogether
                            // When the secure option is hidden, its switch is left as it is.
                            // INVISIBLE rather than GONE keeps the row's space in the layout.
                            if (viewState.showSecureLockTogether) {
                                secureLockTogetherLinearLayout.visibility = View.VISIBLE
                                secureLockTogetherSwitchButton.isChecked = viewState.secureLockTogether
                            } else{
                                secureLockTogetherLinearLayout.visibility = View.INVISIBLE
                            }
                            lockNameTextView.setValue(viewState.primaryLockName)
                            // The string resource receives the primary lock name first and the
                            // secondary lock name second.
                            unLockTogetherMessageView.text = String.format(
                                getString(R.string.dual_lock_unlock_together_setting_message),
                                viewState.primaryLockName,
                                viewState.secondaryLockName
                            )
                            hideProgressState()
                            stateApplied = true
                        }
                        is DualLockSettingsFragmentViewModel.ViewState.Updated -> {
                            // On success the switch already shows the user's choice, so only the
                            // progress state needs clearing.
                            hideProgressState()
                        }
                        is DualLockSettingsFragmentViewModel.ViewState.Delinked -> {
                            // Delinked follows a confirmed delink from showDelinkDialog and leaves
                            // this screen.
                            AccessManagementNavigator.AccessNavigator.navigateBack(this@DualLockSettingsFragment)
                        }
                    }
                }
                is UiState.Failure -> {
                    hideProgressState()
                    logger.error("handle dual lock setting error: ${state.error.message}")
                    // The flag is saved, cleared while the failed switch is unchecked, and then
                    // restored, so the rollback does not trigger a request. For example, if
                    // turning lock-together on fails with tag LOCK, its switch goes back to false
                    // without calling deleteDualLockRule. A tag that matches none of the three
                    // types changes no switch.
                    val wasApplied = stateApplied
                    stateApplied = false
                    when {
                        state.error.tag == DualLockEventType.LOCK -> {
                            lockTogetherSwitchButton.isChecked = false
                        }
                        state.error.tag == DualLockEventType.UNLOCK -> {
                            unLockTogetherSwitchButton.isChecked = false
                        }
                        state.error.tag == DualLockEventType.SECURE -> {
                            secureLockTogetherSwitchButton.isChecked = false
                        }
                    }
                    stateApplied = wasApplied
                    // Error handling runs after the switches are rolled back. Its callback may
                    // navigate away.
                    viewHelper.handleError(state.error)
                }
                is UiState.Loading -> {
                    logger.debug("view model is progressing")
                    showProgressState()
                }
            }
        }
    }

    /**
     * OK shows the progress state and asks the view model to delink. The result comes back through
     * the observer as Delinked or Failure. Cancel only closes the dialog.
     */
    fun showDelinkDialog() {
        MaterialDialog.Builder(requireContext())
            .title(getString(R.string.dual_lock_delink_dialog_title))
            .content(getString(R.string.dual_lock_delink_dialog_content))
            .positiveText(getString(R.string.common_ok))
            .negativeText(getString(R.string.common_cancel))
            .onPositive { _, _ ->
                showProgressState()
                dualLockSettingsFragmentViewModel.delinkDualLock()
            }
            .onNegative { thisDialog, _ -> thisDialog.cancel() }
            .show()
    }

    /**
     * Both the rows and their switches are disabled, along with the delink button, so no second
     * request can start while one is pending.
     */
    fun showProgressState() {
        progressBar.visibility = View.VISIBLE
        lockTogetherLinearLayout.isEnabled = false
        unlockTogetherLinearLayout.isEnabled = false
        secureLockTogetherLinearLayout.isEnabled = false
        delinkedButton.isEnabled = false

        lockTogetherSwitchButton.isEnabled = false
        unLockTogetherSwitchButton.isEnabled = false
        secureLockTogetherSwitchButton.isEnabled = false
    }

    /**
     * Re-enables every control that showProgressState disabled and removes the progress bar from
     * the layout with GONE.
     */
    fun hideProgressState() {
        progressBar.visibility = View.GONE

        lockTogetherSwitchButton.isEnabled = true
        unLockTogetherSwitchButton.isEnabled = true
        secureLockTogetherSwitchButton.isEnabled = true

        lockTogetherLinearLayout.isEnabled = true
        unlockTogetherLinearLayout.isEnabled = true
        secureLockTogetherLinearLayout.isEnabled = true
        delinkedButton.isEnabled = true
    }

    /**
     * Only acts on user toggles made after the settings have loaded. On: updateDualLockSetting
     * gets the event type and its transitions. Off: deleteDualLockRule gets the same transitions
     * for that type. UNLOCK has one transition, while LOCK and SECURE each cover both directions.
     */
    fun requestDualLockChange(
        isChecked: Boolean,
        eventType: DualLockEventType
    ) {
        // Ignore switch changes until the initial state has been applied
        if (!stateApplied) {
            return
        }

        // Progress is shown before the call, so the switches stay disabled until the view model
        // posts Updated or Failure.
        showProgressState()

        if (isChecked) {
            when (eventType) {
                DualLockEventType.LOCK -> dualLockSettingsFragmentViewModel.updateDualLockSetting(
                    DualLockEventType.LOCK,
                    buildTransitions(DualLockEventType.LOCK)
                )
                DualLockEventType.UNLOCK -> dualLockSettingsFragmentViewModel.updateDualLockSetting(
                    DualLockEventType.UNLOCK,
                    buildTransitions(DualLockEventType.UNLOCK)
                )

                DualLockEventType.SECURE -> dualLockSettingsFragmentViewModel.updateDualLockSetting(
                    DualLockEventType.SECURE,
                    buildTransitions(DualLockEventType.SECURE)
                )
            }
        } else {
            when (eventType) {
                DualLockEventType.LOCK -> dualLockSettingsFragmentViewModel.deleteDualLockRule(
                    arrayListOf(
                        DualLockTransition.PRIMARY_LOCK_TO_SECONDARY_LOCK,
                        DualLockTransition.SECONDARY_LOCK_TO_PRIMARY_LOCK
                    )
                )
                DualLockEventType.UNLOCK -> dualLockSettingsFragmentViewModel.deleteDualLockRule(
                    arrayListOf(DualLockTransition.PRIMARY_UNLOCK_TO_SECONDARY_UNLOCK)
                )
                DualLockEventType.SECURE -> dualLockSettingsFragmentViewModel.deleteDualLockRule(
                    arrayListOf(
                        DualLockTransition.SECONDARY_SECURE_LOCK_TO_PRIMARY_SECURE_LOCK,
                        DualLockTransition.PRIMARY_SECURE_LOCK_TO_SECONDARY_SECURE_LOCK
                    )
                )
            }
        }
    }

    /**
     * Maps an event type to the rule transitions it enables. LOCK gives two (primary to secondary
     * and back), UNLOCK gives one (primary to secondary only), and SECURE gives two (both
     * directions). The list is new on each call.
     */
    fun buildTransitions(dualLockEventType: DualLockEventType): List<DualLockTransition> {
        val dualLockTransitions = mutableListOf<DualLockTransition>()
        when (dualLockEventType) {
            DualLockEventType.LOCK -> {
                dualLockTransitions.add(DualLockTransition.PRIMARY_LOCK_TO_SECONDARY_LOCK)
                dualLockTransitions.add(DualLockTransition.SECONDARY_LOCK_TO_PRIMARY_LOCK)
            }

            DualLockEventType.UNLOCK -> {
                dualLockTransitions.add(DualLockTransition.PRIMARY_UNLOCK_TO_SECONDARY_UNLOCK)
            }

            DualLockEventType.SECURE -> {
                dualLockTransitions.add(DualLockTransition.PRIMARY_SECURE_LOCK_TO_SECONDARY_SECURE_LOCK)
                dualLockTransitions.add(DualLockTransition.SECONDARY_SECURE_LOCK_TO_PRIMARY_SECURE_LOCK)
            }
        }

        return dualLockTransitions
    }

    /**
     * newInstance is the way to create this fragment with the arguments that onViewCreated
     * requires.
     */
    companion object {
        private val logger = LoggerFactory.getLogger(DualLockSettingsFragment::class.java)
        @JvmStatic
        fun newInstance(primaryLockId: String, secondaryLockId: String) =
                DualLockSettingsFragment().apply {
                    // The bundle is sized for the two id entries written below.
                    arguments = Bundle(2).apply {
                        putString(DUAL_LOCK_PRIMARY_LOCK_ID, primaryLockId)
                        putString(DUAL_LOCK_SECONDARY_LOCK_ID, secondaryLockId)
                    }
                }
    }
}

/**
 * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them.
 */
const val DUAL_LOCK_PRIMARY_LOCK_ID = "dual_lock_primary_lock_id"
const val DUAL_LOCK_SECONDARY_LOCK_ID = "dual_lock_secondary_lock_id"
