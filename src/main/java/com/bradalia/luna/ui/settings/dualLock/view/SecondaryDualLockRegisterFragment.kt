/*
 * Shows the step that names the primary lock and loads a product image for the secondary lock,
 * then moves on to the dual lock settings screen. A view model built from the two lock ids reports
 * states: first the primary lock name, after which this fragment asks for the product image, then
 * the image properties, which Glide draws into the image view. The button passes the same two ids
 * on.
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
import com.bradalia.luna.ui.settings.dualLock.viewModel.SecondaryDualLockRegisterViewModel
import com.bradalia.luna.ui.settings.dualLock.viewModel.SecondaryDualLockRegisterViewModelFactory
import com.bradalia.luna.utils.viewmodel.UiState
import com.bumptech.glide.Glide
import com.bradalia.luna.ui.settings.dualLock.DualLockErrorHandler
import org.slf4j.LoggerFactory
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class SecondaryDualLockRegisterFragment : BaseFragment() {
    /**
     * Assigned in onCreateView, before onViewCreated and the observer use them.
     */
    private lateinit var positiveButton: TextView
    private lateinit var productImage: AppCompatImageView
    private lateinit var registerDualLockTextView: TextView

    private lateinit var secondaryDualLockViewModel: SecondaryDualLockRegisterViewModel
    private val navArgs: SecondaryDualLockRegisterFragmentArgs by navArgs()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = FragmentDualLockRegisterManagerBinding.inflate(inflater, container, false)
        positiveButton = binding.registerDualLockPositiveButton
        productImage = binding.dualLockProductImage
        registerDualLockTextView = binding.registerDualLockText

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Drop any view models kept from before so this screen gets fresh ones
        viewModelStore.clear()
        // With the store just cleared, this builds a new view model from the factory using the
        // current lock ids.
        secondaryDualLockViewModel = ViewModelProvider(
            this, SecondaryDualLockRegisterViewModelFactory(
                navArgs.primaryLockId,
                navArgs.secondaryLockId
            )
        ).get(
            SecondaryDualLockRegisterViewModel::class.java
        )
        // Tied to the view lifecycle, so states stop arriving once the view is destroyed.
        secondaryDualLockViewModel.viewState.observe(viewLifecycleOwner) { onViewStateChanged(it) }
        // Navigation needs only the two ids; this button is not disabled anywhere here, so it
        // works before the name or image load.
        positiveButton.setOnClickListener {
            Navigation.findNavController(view).navigate(
                SecondaryDualLockRegisterFragmentDirections.actionToSettingsRegisterDualLock(
                    navArgs.primaryLockId,
                    navArgs.secondaryLockId
                )
            )
        }
    }

    private fun onViewStateChanged(uiState: UiState<*>) {
        when (uiState) {
            is UiState.Loading -> {
                LOGGER.debug("view model result is processing")
            }
            is UiState.Success -> {
                // The success payload must be a ViewState, or this cast throws.
                val state = uiState.data as SecondaryDualLockRegisterViewModel.ViewState
                when (state) {
                    is SecondaryDualLockRegisterViewModel.ViewState.PrimaryDualLockName -> {
                        registerDualLockTextView.setText(
                            getString(
                                R.string.secondary_dual_lock_register_description,
                                state.lockName
                            )
                        )
                        // The image is requested only from here, so its result follows the name
                        // being shown.
                        secondaryDualLockViewModel.getSecondaryDualLockProductImage()
                    }
                    is SecondaryDualLockRegisterViewModel.ViewState.SecondaryDualLockInitProperties -> {
                        // Glide ties the request to this fragment's lifecycle, scales the image to
                        // fit inside the view keeping its aspect ratio, and fades it in when
                        // ready.
                        Glide.with(this)
                            .load(state.resourceUrl)
                            .apply(RequestOptions.fitCenterTransform())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(productImage)
                    }
                }
            }
            is UiState.Failure -> {
                // This same message is logged for every failure state before the handler acts.
                LOGGER.error("get secondary dual lock product image fail")
                errorHandler.handleError(uiState.error)
            }
        }
    }

    /**
     * Built lazily on the first failure; its callback navigates to access management.
     */
    private val errorHandler: DualLockErrorHandler by lazy {
        DualLockErrorHandler(this) { AccessManagementNavigator.AccessNavigator.navigate(this) }
    }
    companion object {

        private val LOGGER = LoggerFactory.getLogger(SecondaryDualLockRegisterFragment::class.java)
    }
}
