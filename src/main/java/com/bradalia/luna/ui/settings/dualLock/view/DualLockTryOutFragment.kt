/*
 * Drives the try-out page of a dual-lock setup from a view model built with the two lock ids and
 * the try-out type. A tap on the lock animation operates the lock, and a long press asks to secure
 * it. Each state the view model emits updates the texts, the lock drawing, or which of the three
 * pages shows. Once the view model has reported its init success, leaving the view forces a
 * disconnect.
 */
package com.bradalia.luna.ui.settings.dualLock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentDualLockTryOutBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.settings.dualLock.viewModel.TryOutDualLockRegisterViewModel
import com.bradalia.luna.ui.settings.dualLock.viewModel.TryOutDualLockRegisterViewModel.ViewState
import com.bradalia.luna.ui.settings.dualLock.viewModel.TryOutDualLockRegisterViewModelFactory
import com.bradalia.luna.utils.viewmodel.UiState

/**
 * The last step of linking two locks: the user operates the primary lock and the page waits for
 * the secondary lock to follow, then shows the end page, or a retry when it does not.
 */
class DualLockTryOutFragment : BaseFragment() {
    private val args: DualLockTryOutFragmentArgs by navArgs()

    private lateinit var binding: FragmentDualLockTryOutBinding
    private lateinit var viewModel: TryOutDualLockRegisterViewModel
    /**
     * Set by the init success state; decides whether onDestroyView must disconnect.
     */
    private var started = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentDualLockTryOutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the fragment, so a view rebuilt after a configuration change
        // gets the same instance; it is given the application context rather than the fragment's.
        viewModel = ViewModelProvider(
            this,
            TryOutDualLockRegisterViewModelFactory(args.primaryLockId, args.secondaryLockId, args.tryOutType, requireContext().applicationContext)
        ).get(TryOutDualLockRegisterViewModel::class.java)

        // Only Success and Failure are acted on; any other UiState is ignored.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Success -> show(state.data)
                is UiState.Failure -> showPage(binding.tryOutErrorContainerLayout)
                else -> Unit
            }
        }
        // Secure is offered (press and hold) only while the primary lock can be secured.
        viewModel.hintVisible.observe(viewLifecycleOwner) { binding.dualLockTryOutButtonLottie.isLongClickable = it }

        binding.dualLockTryOutButtonLottie.setOnClickListener { viewModel.operateLock() }
        // The long press marks a secure as pending before asking for it, and returns true so the
        // press does not also count as a click.
        binding.dualLockTryOutButtonLottie.setOnLongClickListener {
            viewModel.markPendingSecure()
            viewModel.handleSecureLockClick()
            true
        }
        binding.tryOutFailTryAgain.setOnClickListener {
            // The view model is reset first, then the try-out page replaces the retry page.
            viewModel.resetState()
            showPage(binding.dualLockTryOutLayout)
        }
        binding.tryOutFinishLayout.setOnClickListener { requireActivity().finish() }
    }

    /**
     * Only LinkedOperationSuccess and Timeout switch the page; the other states update the texts,
     * the lock drawing, the hint or the Wi-Fi indicator on the current page.
     */
    private fun show(state: ViewState) {
        val lockView = binding.dualLockTryOutButtonLottie
        when (state) {
            is ViewState.DualLockTryOutInitSuccess -> {
                started = true
                binding.firstDualLockNameText.text = state.primaryLockName
                binding.secondDualLockNameText.text = state.secondaryLockName
            }
            is ViewState.HintMessageShowEvent -> {
                lockView.setLockState(state.lockStatus)
                lockView.setDoorState(state.doorState)
                binding.tryOutOperationHint.dualLockOperationContent.text = state.text
                binding.tryOutOperationHint.root.isVisible = true
            }
            is ViewState.HintMessageHideEvent -> {
                lockView.setLockState(state.lockStatus)
                binding.tryOutOperationHint.root.isVisible = false
            }
            is ViewState.TryOutLoadingText -> {
                // This state shows the progress overlay, and showPage hides it again on any page
                // switch.
                binding.dualLockTryOutLoadingText.text = getString(R.string.dual_lock_try_out_waiting, state.secondaryLockName)
                binding.dualLockTryOutProgressContainer.isVisible = true
            }
            is ViewState.LinkedOperationSuccess -> {
                binding.registerDualLockSuccessMessage.text = getString(R.string.dual_lock_try_out_success, state.secondaryLockName)
                showPage(binding.tryOutSuccessContainerLayout)
            }
            is ViewState.Timeout -> showPage(binding.tryOutErrorContainerLayout)
            is ViewState.DisplayText -> binding.dualLockTryOutStatusText.text = state.text
            is ViewState.TransportTypeChange -> binding.registerDualLockWifiIndicator.isVisible = state.usingVenus
            is ViewState.SecureLockedTouchEvent -> lockView.setLockState(state.lockStatus)
            is ViewState.SecureLockedLongEvent -> lockView.setLockState(state.lockStatus)
            is ViewState.Disconnected -> Unit
        }
    }

    /** Shows one of the try-out, end and retry pages. */
    private fun showPage(page: View) {
        // After this call exactly one of the three pages is visible and the overlay is hidden; for
        // example, a timeout while waiting shows the retry page without the spinner.
        for (each in listOf(binding.dualLockTryOutLayout, binding.tryOutSuccessContainerLayout, binding.tryOutErrorContainerLayout)) {
            each.isVisible = each == page
        }
        binding.dualLockTryOutProgressContainer.isVisible = false
    }

    override fun onDestroyView() {
        if (started) {
            // Skipped when init never succeeded, because only DualLockTryOutInitSuccess sets
            // started.
            viewModel.forcefulDisconnect()
        }
        super.onDestroyView()
    }
}
