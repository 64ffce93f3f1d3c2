/*
 * Drives the final dual-lock registration step and then lets the user retry, try the pairing out
 * or leave. Five navigation arguments go to the view model factory: the two lock ids and three
 * "together" flags. The fragment observes viewState and swaps the in-progress container for the
 * success container on Idle data, or for the error container on Failure. Try again restores the
 * in-progress container and calls setupDualLock again. Try out turns the flags into one event type
 * for the try-out screen, and finish closes the host activity. The three containers are switched
 * only by visibility, so each handler hides one and shows another.
 */
package com.bradalia.luna.ui.settings.dualLock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentRegisterDualLockBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockFragmentViewModel
import com.bradalia.luna.ui.settings.dualLock.viewModel.RegisterDualLockFragmentViewModelFactory
import com.bradalia.luna.ui.widgets.RippleFrameLayout
import com.bradalia.luna.utils.viewmodel.UiState
import com.bradalia.luna.model.duallock.DualLockEventType
import org.slf4j.LoggerFactory

class RegisterDualLockFragment : BaseFragment() {
    private val args: RegisterDualLockFragmentArgs by navArgs()

    private lateinit var registerDualLockFragmentViewModel: RegisterDualLockFragmentViewModel

    private lateinit var finishButton: RippleFrameLayout
    private lateinit var tryAgainButton: RippleFrameLayout
    private lateinit var tryOutButton: RippleFrameLayout

    /**
     * The in-progress layout shown until a result arrives; the error and success layouts below
     * replace it.
     */
    private lateinit var registerDualLockContainer: ConstraintLayout
    private lateinit var registerDualLockContainerError: ConstraintLayout
    private lateinit var registerDualLockContainerSuccess: ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = FragmentRegisterDualLockBinding.inflate(inflater, container, false)
        registerDualLockContainer = binding.registerDualLockContainerLayout
        registerDualLockContainerError = binding.registerDualLockErrorContainerLayout
        registerDualLockContainerSuccess = binding.registerDualLockSuccessContainerLayout

        tryAgainButton = binding.registerDualLockTryAgain
        tryOutButton = binding.registerDualLockTryOut
        finishButton = binding.registerDualLockFinish
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val primaryLockDeviceId = args.primaryLockId
        val secondaryLockDeviceId = args.secondaryLockId
        val isUnlockTogether = args.isUnlockTogether
        val isLockTogether = args.isLockTogether
        val isSecureTogether = args.isSecureTogether
        // The factory is used only when no view model exists yet for this fragment; after
        // recreation the existing instance, built with the original ids and flags, is returned.
        registerDualLockFragmentViewModel = ViewModelProvider(
            this,
            RegisterDualLockFragmentViewModelFactory(
                primaryLockDeviceId,
                secondaryLockDeviceId,
                unLockTogether = isUnlockTogether,
                lockTogether = isLockTogether,
                secureLockTogether = isSecureTogether
            )
        ).get(RegisterDualLockFragmentViewModel::class.java)

        registerDualLockFragmentViewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Loading -> {
                    logger.debug("viewModelResult is Processing")
                }

                is UiState.Success -> {
                    // Idle data is the case that switches to the success layout; any other data
                    // type changes nothing on screen.
                    when (state.data) {
                        is RegisterDualLockFragmentViewModel.DualLockViewState.Idle -> {
                            registerDualLockContainer.visibility = GONE
                            registerDualLockContainerSuccess.visibility = VISIBLE
                        }
                    }
                }

                is UiState.Failure -> {
                    logger.error("register dual lock error: ${state.error.message}")
                    // The in-progress layout is hidden before the error layout is shown, so only
                    // one of them is visible.
                    registerDualLockContainer.visibility = GONE
                    registerDualLockContainerError.visibility = VISIBLE
                }
            }
        }

        tryAgainButton.setOnClickListener {
            // The in-progress layout is shown again before setupDualLock runs, so the screen
            // reflects the retry while the new result is pending; the next Success or Failure
            // replaces it again.
            registerDualLockContainer.visibility = VISIBLE
            registerDualLockContainerError.visibility = GONE
            registerDualLockFragmentViewModel.setupDualLock()
        }

        tryOutButton.setOnClickListener {
            // The first enabled "together" option decides which event is tried out
            val eventType = when {
                isUnlockTogether -> {
                    DualLockEventType.UNLOCK.value
                }

                isLockTogether -> {
                    DualLockEventType.LOCK.value
                }

                isSecureTogether -> {
                    DualLockEventType.SECURE.value
                }

                else -> {
                    // Reached only when all three flags are false; the user sees a toast and no
                    // navigation happens.
                    logger.error("test type is not match")
                    Toast.makeText(requireActivity(), R.string.error_try_out_error, Toast.LENGTH_SHORT)
                        .show()
                    // The labelled return exits only the click lambda, skipping the navigation
                    // below.
                    return@setOnClickListener
                }
            }

            // Here the controller is resolved from this fragment's own view hierarchy.
            val navController = Navigation.findNavController(view)
            val action =
                RegisterDualLockFragmentDirections.actionToDualLockTryOut(
                    primaryLockDeviceId,
                    args.secondaryLockId,
                    eventType
                )
            navController.navigate(action)
        }

        finishButton.setOnClickListener {
            // This finishes the whole host activity, not just this fragment, which ends the
            // registration flow.
            requireActivity().finish()
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(RegisterDualLockFragment::class.java)
    }
}
