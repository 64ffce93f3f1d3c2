/*
 * Lets the user pick a secondary lock to pair with the primary lock passed in the navigation
 * arguments. The ViewModel's viewState drives the screen in order. Init properties show the house
 * name and request the list. The list state fills a LockChooserAdapter, or Empty swaps the list
 * for a no-locks message. A selection enables the positive button and records the chosen ID. Row
 * taps go back to the ViewModel through onLockSelected. The positive button navigates to secondary
 * registration with both IDs. Failures go to DualLockErrorHandler, which is given
 * navigateToAccessManagement as its callback.
 */
package com.bradalia.luna.ui.settings.dualLock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentDualLockChooseBinding
import com.bradalia.luna.model.Lock
import com.bradalia.luna.orchestra.util.lockchooser.model.adapter.LockChooserAdapter
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.settings.accessManagement.AccessManagementNavigator
import com.bradalia.luna.ui.settings.dualLock.viewModel.ChooseDualLockViewModel
import com.bradalia.luna.ui.settings.dualLock.viewModel.ChooseDualLockViewModelFactory
import com.bradalia.luna.ui.widgets.RippleFrameLayout
import com.bradalia.luna.utils.viewmodel.UiState
import org.slf4j.LoggerFactory
import com.bradalia.luna.ui.settings.dualLock.DualLockErrorHandler

@StabilityInferred(parameters = 0)
class ChooseDualLockFragment : BaseFragment(), LockChooserAdapter.OnLockSelectedListener {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ChooseDualLockFragment::class.java)
    }
    private val navArgs: PrimaryDualLockRegisterFragmentArgs by navArgs()
    /**
     * Lazy, so the handler is created only on the first failure, when the fragment is already
     * attached.
     */
    private val lockHelper: DualLockErrorHandler by lazy {
        DualLockErrorHandler(this) { navigateToAccessManagement() }
    }
    private lateinit var chooseDualLockViewModel: ChooseDualLockViewModel
    private lateinit var lockChooserAdapter: LockChooserAdapter

    private lateinit var positiveButton: TextView
    private lateinit var positiveContainer: RippleFrameLayout
    private lateinit var houseTextView: TextView
    private lateinit var secondaryList: RecyclerView
    private lateinit var noDualLockImageView: AppCompatImageView
    private lateinit var noDualLockTextView: TextView
    private lateinit var chooseDualLockTitleTextView: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * This is set only when SelectLastLock arrives, which is also the only state that enables the
     * positive button. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var secondaryDualLockId: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = FragmentDualLockChooseBinding.inflate(inflater, container, false)
        secondaryList = binding.chooseDualLockList
        positiveButton = binding.chooseDualLockPositiveButton
        positiveContainer = binding.chooseDualLockPositiveContainer
        houseTextView = binding.selectDualLockHouseTitle
        progressBar = binding.chooseDualLockProgressbar
        noDualLockImageView = binding.noDualLockImage
        noDualLockTextView = binding.noDualLockText
        chooseDualLockTitleTextView = binding.chooseDualLockTitle
        // This must come after secondaryList is assigned above, because the setup configures that
        // view.
        setupRecyclerView()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = ChooseDualLockViewModelFactory(navArgs.primaryLockId)
        // Clearing the store discards any ViewModel this fragment already holds. A fresh one is
        // then built through the factory each time the view is created, so the load sequence
        // starts again, for example on return from the back stack.
        viewModelStore.clear()
        chooseDualLockViewModel = ViewModelProvider(
            this,
            factory
        ).get(ChooseDualLockViewModel::class.java)
        // Observing with viewLifecycleOwner ties updates to the view, so they stop once the view
        // is destroyed.
        chooseDualLockViewModel.viewState.observe(viewLifecycleOwner) { result ->
            when (result) {
                is UiState.Loading -> {
                    LOGGER.info("current view model result is processing")
                }
                is UiState.Success -> {
                    when (val viewState = result.data) {
                        is ChooseDualLockViewModel.ViewState.ChooseSecondaryDualLockInitProperties -> {
                            disablePositiveButton()
                            houseTextView.text = viewState.houseName
                            // Loading the list only after init properties arrive fixes the order:
                            // init first, then either the list or Empty.
                            chooseDualLockViewModel.loadSecondaryDualLockList()
                        }
                        is ChooseDualLockViewModel.ViewState.SecondaryDualLockList -> {
                            progressBar.isVisible = false
                            secondaryList.isVisible = true
                            // A new adapter is built for every list emission instead of updating
                            // the existing one, and this fragment is passed as its selection
                            // listener.
                            lockChooserAdapter = LockChooserAdapter(
                                viewState.secondaryDualLockList,
                                this
                            )
                            secondaryList.adapter = lockChooserAdapter
                        }
                        is ChooseDualLockViewModel.ViewState.SelectLastLock -> {
                            enablePositiveButton()
                            LOGGER.debug("user select lock id is ${viewState.selectLockId}")
                            secondaryDualLockId = viewState.selectLockId
                        }
                        is ChooseDualLockViewModel.ViewState.Empty -> {
                            // With no candidates, the list, house name and heading are hidden and
                            // only the no-lock image and text remain. The button stays disabled,
                            // so navigation cannot start.
                            disablePositiveButton()
                            progressBar.isVisible = false
                            noDualLockImageView.isVisible = true
                            noDualLockTextView.isVisible = true
                            secondaryList.isVisible = false
                            houseTextView.isVisible = false
                            chooseDualLockTitleTextView.isVisible = false
                        }
                    }
                }
                is UiState.Failure -> {
                    lockHelper.handleError(result.error)
                }
            }
        }
        positiveButton.setOnClickListener {
            // The primary ID comes from the arguments and the secondary ID from the last
            // SelectLastLock state.
            Navigation.findNavController(view).navigate(
                ChooseDualLockFragmentDirections.actionToSecondaryDualLockRegister(
                    navArgs.primaryLockId,
                    secondaryDualLockId
                )
            )
        }
    }

    private fun setupRecyclerView() {
        secondaryList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val verticalDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // Draws the custom divider drawable between the vertical rows.
        verticalDecoration.setDrawable(resources.getDrawable(R.drawable.divider_dual_lock_choose_list)!!)
        secondaryList.addItemDecoration(verticalDecoration)
    }

    /**
     * The adapter calls this on a row tap. The ViewModel then decides the selection and reports it
     * back as SelectLastLock.
     */
    override fun onLockSelected(lock: Lock) {
        LOGGER.debug("user select lock is ${lock.id}")
        chooseDualLockViewModel.selectLock(lock)
    }

    private fun navigateToAccessManagement() {
        AccessManagementNavigator.navigateToOwnerAccessManagement(this)
    }

    /**
     * The container and the text are switched together so the ripple area and the label state
     * never disagree.
     */
    private fun enablePositiveButton() {
        positiveContainer.isEnabled = true
        positiveButton.isEnabled = true
    }

    private fun disablePositiveButton() {
        positiveContainer.isEnabled = false
        positiveButton.isEnabled = false
    }

}
