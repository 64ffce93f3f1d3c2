/*
 * Shows a pull-to-refresh list of access requests, but only once the user is enrolled. onCreate
 * registers a notification receiver whose callback reloads the list, then sets Compose content
 * that collects the view model's enrollmentStatus and accessListState flows. A successful true
 * enrollment shows the grouped list or an empty-state message, false starts the enrollment
 * activity, and a failure shows a retry modal. onActivityResult sends returns from the detail
 * screen to a list reload, and returns from enrollment to a new enrollment check or to finish.
 * Every reload goes through reloadAccessList, which logs one analytics event per result.
 */
package com.bradalia.luna.orchestra.v1.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.bradalia.luna.R
import com.bradalia.luna.databinding.ActivityIhsAccessRequestListBinding
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.v1.enrollment.OrchestraEnrollmentActivity
import com.bradalia.luna.orchestra.v1.request.AccessRequestDetailActivity
import com.bradalia.luna.system.notifications.handler.v3.orihs.OrihsNotificationBroadcastReceiver
import com.bradalia.luna.ui.main.AbstractNavigationActivity
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.launch
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import com.bradalia.luna.orchestra.v1.ui.AppIcon
import com.bradalia.luna.orchestra.v1.ui.AppText
import com.bradalia.luna.orchestra.v1.ui.AppTheme
import com.bradalia.luna.orchestra.v1.ui.AppTopBar
import com.bradalia.luna.orchestra.v1.util.DispatcherProvider
import com.bradalia.luna.orchestra.v1.ui.ErrorModal
import com.bradalia.luna.orchestra.v1.ui.ModalData

class AccessRequestListActivity : AbstractNavigationActivity() {
    private lateinit var binding: ActivityIhsAccessRequestListBinding

    /**
     * Observes the activity lifecycle; its callback ignores both arguments, reloads the list in
     * lifecycleScope and returns true.
     */
    private lateinit var orchestraBroadcastReceiver: OrihsNotificationBroadcastReceiver

    /**
     * Built on first access through the Factory, from the dispatcher provider and the application.
     */
    private val viewModel by viewModels<AccessRequestListViewModel> {
        AccessRequestListViewModel.Factory(DispatcherProvider.dispatcher(), application)
    }

    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the content is set, so the lateinit receiver is assigned before any
        // composition can need it.
        registerNotificationListener()

        binding = ActivityIhsAccessRequestListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.accessListComposeView.setContent {
            val coroutineScope = rememberCoroutineScope()
            val state by viewModel.enrollmentStatus.collectAsState()

            // Request code 1 makes onActivityResult reload the list when the detail screen
            // returns.
            fun openRequest(requestId: String) {
                startActivityForResult(AccessRequestDetailActivity.createIntent(this, requestId), 1)
            }

            fun openNavigation() {
                openNavigationDrawer()
            }

            // Launched in the composition's scope, so a refresh still running is cancelled when
            // the compose view leaves composition.
            fun refresh() = coroutineScope.launch { reloadAccessList() }

            AppTheme {
                var isLoading by remember { mutableStateOf(false) }
                // Holds the size of the last successful load; Loading and Failure leave it
                // unchanged, and it starts at 0, so the empty-state message shows during the first
                // load.
                var items by remember { mutableStateOf(0) }
                var itemsWithHeader by remember {
                    mutableStateOf(emptyMap<AccessRequestGroup, List<AccessRequest>>())
                }
                val data by viewModel.accessListState.collectAsState()
                // Reads isLoading, which the data branch below sets during composition, so the
                // indicator follows the view model's Loading state rather than the gesture alone.
                val pullRefreshState = rememberPullRefreshState(isLoading, onRefresh = { refresh() })

                // A Loading enrollment draws nothing until the flow emits Success or Failure.
                when (val enrollment = state) {
                    is UiState.Failure -> EnrollError {
                        // Retry re-runs the enrollment check instead of reloading the list, even
                        // though the modal's parameter is named reloadAccessList.
                        coroutineScope.launch { viewModel.checkEnrollment() }
                    }
                    is UiState.Loading -> Unit
                    is UiState.Success -> if (enrollment.data) {
                        Scaffold(
                            topBar = {
                                AppTopBar(
                                    title = stringResource(R.string.enrollment_activity_title),
                                    icon = AppIcon.HAMBURGER.resId,
                                    onNavigationClick = ::openNavigation
                                )
                            },
                            content = {
                                Box(
                                    modifier = Modifier
                                        .padding(it)
                                        .fillMaxSize()
                                        .pullRefresh(pullRefreshState),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    when (val requests = data) {
                                        is UiState.Failure -> {
                                            // Clears the spinner so only the error modal with its
                                            // retry shows.
                                            isLoading = false
                                            LoadError { refresh() }
                                        }
                                        is UiState.Loading -> isLoading = true
                                        is UiState.Success -> {
                                            items = requests.data.size
                                            // Regrouped on every recomposition while the state
                                            // stays Success.
                                            itemsWithHeader = groupAccessRequests(requests.data)
                                            isLoading = false
                                        }
                                    }

                                    when {
                                        // Example: a Success holding an empty list leaves items at
                                        // 0 and shows the enrollment message, while 3 requests
                                        // make items 3 and show the grouped list.
                                        items == 0 -> {
                                            AppText(
                                                modifier = Modifier
                                                    .align(Alignment.Center)
                                                    .padding(16.dp),
                                                text = stringResource(viewModel.getEnrollmentMessage()),
                                                textAlign = TextAlign.Center
                                            )
                                        }
                                        else -> {
                                            AccessRequestList(
                                                messages = itemsWithHeader,
                                                listener = ::openRequest
                                            )
                                        }
                                    }

                                    // Drawn last so it sits above the list or the empty-state
                                    // text.
                                    PullRefreshIndicator(
                                        refreshing = isLoading,
                                        state = pullRefreshState,
                                        modifier = Modifier.align(Alignment.TopCenter)
                                    )
                                }
                            }
                        )
                    } else {
                        // Keyed on Unit, so enrollment starts once each time this branch enters
                        // composition, not on every recomposition.
                        LaunchedEffect(Unit) { startEnrollment() }
                    }
                }
            }
        }
    }

    private fun registerNotificationListener() {
        orchestraBroadcastReceiver = OrihsNotificationBroadcastReceiver(this) { _, _ ->
            lifecycleScope.launch { reloadAccessList() }
            true
        }
        // Adding the receiver as an observer ties its work to this activity's lifecycle events.
        lifecycle.addObserver(orchestraBroadcastReceiver)
    }

    private fun startEnrollment() {
        // Request code 2 sends the result to the enrollment branch of onActivityResult.
        startActivityForResult(
            OrchestraEnrollmentActivity.createIntent(
                this
            ),
            2
        )
    }

    /**
     * Suspends until loadAccessList returns a Result and logs one of two event names; the
     * pull-to-refresh names are logged even when the reload comes from a notification or from a
     * return from the detail screen.
     */
    private suspend fun reloadAccessList() {
        analytics.logEvent(
            when (viewModel.loadAccessList()) {
                is Result.Failure -> "IHS_list_pull_to_refresh_error"
                is Result.Success -> "IHS_list_pull_to_refresh_get_success"
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1: back from a request's details, 2: back from enrollment
        lifecycleScope.launch {
            when (requestCode) {
                1 -> reloadAccessList()
                2 -> when (resultCode) {
                    // Only result code 1 re-checks enrollment; any other code, such as the
                    // platform's cancel code 0 when the user backs out, finishes this activity.
                    1 -> {
                        viewModel.checkEnrollment()
                    }
                    else -> finish()
                }
            }
        }
    }

    /**
     * Retry runs the given lambda, and dismissing the modal finishes the activity.
     */
    @Composable
    private fun EnrollError(reloadAccessList: () -> Unit) {
        ErrorModal(
            onRetryButtonPressed = { reloadAccessList() },
            onDismissRequest = this::finish,
            modalData = ModalData(
                title = stringResource(R.string.enrollment_fetch_failed_error_title),
                description = stringResource(R.string.enrollment_fetch_failed_error_desc),
                action = stringResource(R.string.enrollment_retry_button)
            )
        )
    }

    /**
     * Same title and retry label as EnrollError, with a load-failure description.
     */
    @Composable
    private fun LoadError(reloadAccessList: () -> Unit) {
        ErrorModal(
            onRetryButtonPressed = { reloadAccessList() },
            onDismissRequest = this::finish,
            modalData = ModalData(
                title = stringResource(R.string.enrollment_fetch_failed_error_title),
                description = stringResource(R.string.enrollment_load_failed_error_desc),
                action = stringResource(R.string.enrollment_retry_button)
            )
        )
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, AccessRequestListActivity::class.java).apply {
                // REORDER_TO_FRONT brings an existing instance to the front of its task instead of
                // stacking a second one.
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        }

        /**
         * Kept in the companion, so every instance of this activity shares one logger.
         */
        val analytics = AnalyticsLogger()

    }
}
