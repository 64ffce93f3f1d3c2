/*
 * Shows the product image for the primary lock of a dual-lock pairing and lets the user continue
 * to choosing the lock to pair with it. The primary lock id from the navigation arguments goes
 * into the view model factory. The fragment then reacts to viewState: Loading only logs, Success
 * with init properties loads the image URL with Glide, and Failure logs and hands the error to the
 * error handler. The positive button passes the same id on to the next destination. Views are
 * bound in onCreateView, so onViewCreated relies on those lateinit fields already being set.
 */
package com.bradalia.luna.ui.settings.dualLock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentDualLockRegisterManagerBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.settings.accessManagement.AccessManagementNavigator
import com.bradalia.luna.ui.settings.dualLock.viewModel.PrimaryDualLockRegisterViewModel
import com.bradalia.luna.ui.settings.dualLock.viewModel.PrimaryDualLockRegisterViewModelFactory
import com.bradalia.luna.utils.viewmodel.UiState
import com.bumptech.glide.Glide
import com.bradalia.luna.ui.settings.dualLock.DualLockErrorHandler
import org.slf4j.LoggerFactory
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class PrimaryDualLockRegisterFragment : BaseFragment() {
    /**
     * navArgs reads the arguments bundle lazily on first access; primaryLockId is used both to
     * build the view model and for the next navigation action.
     */
    private val args: PrimaryDualLockRegisterFragmentArgs by navArgs()

    private lateinit var primaryDualLockViewModel: PrimaryDualLockRegisterViewModel

    private lateinit var positiveButton: TextView
    private lateinit var productImage: AppCompatImageView

    /**
     * Created lazily on first use, so it exists only once a failure arrives; the lambda it
     * receives navigates to the access management screen.
     */
    private val errorHandler by lazy {
        DualLockErrorHandler(this) {
            AccessManagementNavigator.toAccessManagementFragment(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passing false leaves attaching the root to the fragment machinery.
        val binding = FragmentDualLockRegisterManagerBinding.inflate(inflater, container, false)
        positiveButton = binding.registerDualLockPositiveButton
        productImage = binding.dualLockProductImage
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val primaryLockDeviceId = args.primaryLockId
        // The provider is scoped to this fragment, so after recreation (for example rotation) it
        // returns the existing view model and the factory's id is used only the first time.
        primaryDualLockViewModel = ViewModelProvider(this, PrimaryDualLockRegisterViewModelFactory(primaryLockDeviceId))
            .get(PrimaryDualLockRegisterViewModel::class.java)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // lateinit views are not touched after that.
        primaryDualLockViewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Loading -> {
                    logger.debug("view model result is processing")
                }

                is UiState.Success -> {
                    // Only PrimaryDualLockInitProperties data is handled; any other data type
                    // leaves the screen unchanged.
                    when (val currentState = state.data) {
                        is PrimaryDualLockRegisterViewModel.InitState.PrimaryDualLockInitProperties -> {
                            // Glide.with(this) ties the request to this fragment's lifecycle;
                            // fitCenter keeps the whole image inside the view, and the cross-fade
                            // softens the swap.
                            Glide.with(this)
                                .load(currentState.resourceUrl)
                                .apply(RequestOptions.fitCenterTransform())
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(productImage)
                        }
                    }
                }

                is UiState.Failure -> {
                    logger.error("get primary dual lock product image fail")
                    errorHandler.handleError(state.error)
                }
            }
        }

        positiveButton.setOnClickListener {
            // The controller is looked up by the dual_lock_register_navigation_host_fragment id in
            // the activity, not from this fragment's view, so the action runs on that host's
            // graph.
            val navController = Navigation.findNavController(requireActivity(), R.id.dual_lock_register_navigation_host_fragment)
            val action =
                PrimaryDualLockRegisterFragmentDirections.actionToChooseRegisterDualLock(
                    args.primaryLockId
                )
            navController.navigate(action)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(PrimaryDualLockRegisterFragment::class.java)
    }
}
