/*
 * Builds the screen where a user sets three dual lock options for a pair of locks named by the
 * navigation arguments, then continues. Views are bound in onCreateView and wired in
 * onViewCreated, where a view model is built from the two lock ids. Each switch pushes its change
 * into the view model, whose states set the message text, the secure lock row's visibility and
 * whether continuing is enabled. Continuing sends the ids and the three current values on through
 * navigation.
 */
package com.bradalia.luna.ui.settings.dualLock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentRegisterDualLockSettingsBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.settings.accessManagement.AccessManagementNavigator
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockSettingsViewModel
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockSettingsViewModelFactory
import com.bradalia.luna.ui.widgets.RippleFrameLayout
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.ui.settings.dualLock.DualLockErrorHandler
import org.slf4j.LoggerFactory

class RegisterDualLockSettingsFragment : BaseFragment() {
    /**
     * Each view field is assigned in onCreateView; onViewCreated and the state observer rely on
     * them already being set.
     */
    private lateinit var positiveContainer: RippleFrameLayout
    private lateinit var positiveButton: TextView
    private lateinit var unLockTogetherSwitchButton: SwitchCompat
    private lateinit var lockTogetherSwitchButton: SwitchCompat
    private lateinit var secureLockTogetherSwitchButton: SwitchCompat
    private lateinit var registerUnLockTogetherMessageTextView: TextView
    private lateinit var secureLockTogetherLinearlayout: LinearLayout

    private lateinit var registerDualLockSettingsViewModel: RegisterDualLockSettingsViewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = FragmentRegisterDualLockSettingsBinding.inflate(inflater, container, false)

        positiveContainer = binding.registerDualLockSettingPositive
        positiveButton = binding.registerDualLockSettingPositiveButton
        unLockTogetherSwitchButton = binding.registerUnlockTogetherSwitch
        lockTogetherSwitchButton = binding.registerLockTogetherSwitch
        secureLockTogetherSwitchButton = binding.registerSecureLockTogetherSwitch
        registerUnLockTogetherMessageTextView = binding.registerUnlockTogetherMessage
        secureLockTogetherLinearlayout = binding.registerSecureLockTogetherLinearlayout

        return binding.root
    }

    /**
     * The two lock ids read here feed both the view model factory and the outgoing navigation
     * action, so both refer to the same pair.
     */
    private val navArgs: SecondaryDualLockRegisterFragmentArgs by navArgs()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Drop any view models kept from before so this screen gets fresh ones
        viewModelStore.clear()

        // The factory is needed because the view model takes the lock ids as constructor
        // arguments; with the store just cleared, get builds a new instance.
        val factory: RegisterDualLockSettingsViewModelFactory =
            RegisterDualLockSettingsViewModelFactory(navArgs.primaryLockId, navArgs.secondaryLockId)

        registerDualLockSettingsViewModel = ViewModelProvider(this, factory)
            .get(RegisterDualLockSettingsViewModel::class.java)
        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // the bound views are only touched while they exist.
        registerDualLockSettingsViewModel.viewState.observe(
            viewLifecycleOwner,
            { onViewStateChanged(it) })

        // Each switch sends a fixed key with its new value; the view model answers through
        // viewState.
        unLockTogetherSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            registerDualLockSettingsViewModel.updateSetting("unLockTogether", isChecked)
        }

        lockTogetherSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            registerDualLockSettingsViewModel.updateSetting("lockTogether", isChecked)
        }

        secureLockTogetherSwitchButton.setOnCheckedChangeListener { _, isChecked ->
            registerDualLockSettingsViewModel.updateSetting("secureLockTogether", isChecked)
        }

        // Reads the settings from the view model at click time, so the values sent are whatever
        // the switches last pushed through updateSetting.
        positiveContainer.setOnClickListener {
            Navigation.findNavController(view).navigate(
                RegisterDualLockSettingsFragmentDirections.actionSettingsToRegisterDualLock(
                    navArgs.primaryLockId,
                    navArgs.secondaryLockId,
                    registerDualLockSettingsViewModel.dualLockSettings.unLockTogether,
                    registerDualLockSettingsViewModel.dualLockSettings.lockTogether,
                    registerDualLockSettingsViewModel.dualLockSettings.secureLockTogether
                )
            )
        }
    }

    private fun onViewStateChanged(uiState: UiState<*>) {
        when (uiState) {
            is UiState.Loading -> {
                LOGGER.info("view model is processing")
            }
            is UiState.Success -> {
                // The success payload must be a SettingsState, or this cast throws.
                when (val settingsState = uiState.data as RegisterDualLockSettingsViewModel.SettingsState) {
                    is RegisterDualLockSettingsViewModel.SettingsState.DualLockSettingsProperties -> {
                        // Fills the string's two placeholders with the primary and secondary lock
                        // names, in that order.
                        registerUnLockTogetherMessageTextView.text = getString(
                            R.string.register_dual_lock_settings_unlock_together,
                            settingsState.primaryLockName,
                            settingsState.secondaryLockName
                        )
                        if (settingsState.showSecureLockTogether) {
                            secureLockTogetherLinearlayout.visibility = View.VISIBLE
                        } else {
                            // INVISIBLE hides the row but keeps its space, so the views around it
                            // do not shift.
                            secureLockTogetherLinearlayout.visibility = View.INVISIBLE
                        }

                        // onContinueClicked runs here and after every setting update; in this
                        // class only NoneSelected and ContinueReady change the button.
                        registerDualLockSettingsViewModel.onContinueClicked()
                    }
                    is RegisterDualLockSettingsViewModel.SettingsState.SettingsUpdateState -> {
                        registerDualLockSettingsViewModel.onContinueClicked()

                    }
                    is RegisterDualLockSettingsViewModel.SettingsState.NoneSelected -> {
                        disablePositive()
                    }
                    is RegisterDualLockSettingsViewModel.SettingsState.ContinueReady -> {
                        enablePositive()
                    }

                }
            }
            is UiState.Failure -> {
                errorHandler.handleError(uiState.error)
            }
        }

    }

    /**
     * Both the ripple container and the text are toggled; the click listener sits on the
     * container.
     */
    private fun disablePositive() {
        positiveContainer.isEnabled = false
        positiveButton.isEnabled = false
    }

    private fun enablePositive() {
        positiveContainer.isEnabled = true
        positiveButton.isEnabled = true
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(RegisterDualLockSettingsFragment::class.java)
    }

    /**
     * Created on the first failure only; its callback sends the user to access management.
     */
    private val errorHandler: DualLockErrorHandler by lazy {
        DualLockErrorHandler(this) { AccessManagementNavigator.AccessNavigator.navigate(this) }
    }
}
