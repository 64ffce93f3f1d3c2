/*
 * Shows one access request in a single Compose navigation host with four routes: details, door
 * choice, lock instructions and an error screen. The activity builds its view model from the
 * launching intent's extras, waits for the view model's load job before refreshing bridge info,
 * and collects the request state, loading flag and selected lock as Compose State that the routes
 * read. Actions on the details and instructions screens run suspend view-model calls in the
 * composition's coroutine scope and log an analytics event for each outcome. After that they
 * finish the activity, pop back to the details route or push the error route with an error type.
 * The error route decodes that type back into strings and button actions.
 */
package com.bradalia.luna.orchestra.v1.request

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.bradalia.luna.R
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.util.simplified.LockInfo
import com.bradalia.luna.orchestra.v1.util.OrchestraViewModelError
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.bradalia.luna.orchestra.v1.ui.AccessRequestDestination
import com.bradalia.luna.orchestra.v1.ui.AccessRequestDetailsContent
import com.bradalia.luna.orchestra.v1.ui.ChooseDoorContent
import com.bradalia.luna.orchestra.v1.ui.ErrorContent
import com.bradalia.luna.orchestra.v1.ui.ErrorStrings
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import com.bradalia.luna.orchestra.v1.ui.ExternalLinkOpener
import com.bradalia.luna.orchestra.v1.ui.LoadingOverlay
import com.bradalia.luna.orchestra.v1.ui.AppTheme
import com.bradalia.luna.orchestra.v1.ui.LockInstructionsContent
import com.bradalia.luna.orchestra.v1.ui.LockInstructionsSource
import com.bradalia.luna.orchestra.v1.util.DispatcherProvider
import com.bradalia.luna.orchestra.v1.ui.logEvent
import com.bradalia.luna.orchestra.v1.ui.navigateTo
import com.bradalia.luna.orchestra.v1.ui.navigateToError

class AccessRequestDetailActivity : ComponentActivity() {

    /**
     * One logger instance is shared by all route helpers through activity.analytics and is also
     * handed to the view model factory, so both sides log through the same object.
     */
    private val analytics = AnalyticsLogger()

    /**
     * The view model is created lazily on first access; viewModels keeps it across configuration
     * changes, so the factory is only used when no instance exists yet for this activity.
     */
    private val viewModel: AccessRequestDetailViewModel by viewModels { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The intent extras are passed as defaultArgs, so the view model receives the
        // ExtendedAccessRequest that createIntent stores under "accessRequest-ext".
        return AccessRequestDetailViewModel.Factory(
            dispatcher = DispatcherProvider.default(),
            owner = this,
            defaultArgs = intent.extras,
            application = application,
            analyticsLogger = analytics,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Keyed on Unit, this effect runs once when the content first composes; joining
            // loadJob first makes refreshBridgeInfo start only after the initial load has
            // completed or been cancelled.
            LaunchedEffect(Unit) {
                viewModel.loadJob.join()
                viewModel.refreshBridgeInfo()
            }
            // This scope belongs to the composition, so coroutines launched from button callbacks
            // are cancelled when the composition is disposed, for example when the activity is
            // destroyed.
            val coroutineScope = rememberCoroutineScope()
            val controller = rememberNavController()
            // Each route reads these State objects through .value, so the routes recompose
            // whenever the underlying flow emits.
            val accessRequestState = viewModel.accessRequestState.collectAsState()
            val isLoading = viewModel.loading.collectAsState()
            val selectedLock = viewModel.selectedLock.collectAsState()
            AppTheme {
                // The overlay shows while either the view model's loading flag is true or the
                // request is still UiState.Loading; it is composed before the NavHost inside the
                // same theme.
                if (isLoading.value || accessRequestState.value is UiState.Loading) {
                    LoadingOverlay(stringResource(R.string.common_loading))
                }
                NavHostContent(accessRequestState, controller, selectedLock, coroutineScope)
            }
        }
    }

    @Composable
    private fun NavHostContent(
        accessRequestState: State<UiState<AccessRequest>>,
        controller: NavHostController,
        selectedLock: State<LockInfo?>,
        coroutineScope: CoroutineScope
    ) {
        // Later pops target ACCESS_REQUEST_DETAILS.path with inclusive false, which relies on this
        // start entry staying at the bottom of the back stack.
        NavHost(
            navController = controller,
            startDestination = AccessRequestDestination.ACCESS_REQUEST_DETAILS.path
        ) {
            // The NavHost builder receiver is passed in as navGraphBuilder, so the composable
            // registrations below are added to this host's graph.
            buildNavGraph(
                accessRequestState = accessRequestState,
                selectedLock = selectedLock,
                activity = this@AccessRequestDetailActivity,
                scope = coroutineScope,
                controller = controller,
                navGraphBuilder = this
            )
        }
    }

    /**
     * Every route gets the activity so it can reach the view model and analytics. Only the error
     * route declares nav arguments; they reach its screen as the back stack entry's Bundle.
     */
    private fun buildNavGraph(
        accessRequestState: State<UiState<AccessRequest>>,
        selectedLock: State<LockInfo?>,
        activity: AccessRequestDetailActivity,
        scope: CoroutineScope,
        controller: NavHostController,
        navGraphBuilder: NavGraphBuilder
    ) {

        // --- Access Request Details Screen ---
        navGraphBuilder.composable(route = AccessRequestDestination.ACCESS_REQUEST_DETAILS.path) {
            AccessRequestDetailRoute.AccessRequestDetailScreen(
                activity = activity,
                scope = scope,
                controller = controller,
                accessRequestState = accessRequestState,
                selectedLock = selectedLock,
            )
        }

        // --- Choose Door Screen ---
        navGraphBuilder.composable(
            route = AccessRequestDestination.CHOOSE_DOOR.path,
        ) {
            // No coroutine scope is passed here because this screen's only action, selecting a
            // lock, makes no suspend call.
            ChooseDoorRoute.ChooseDoorScreen(
                activity = activity,
                controller = controller,
                selectedLock = selectedLock,
            )
        }

        // --- Lock Instructions Screen ---
        navGraphBuilder.composable(route = AccessRequestDestination.LOCK_INSTRUCTIONS.path) {
            LockInstructionsRoute.LockInstructionsScreen(
                activity = activity,
                scope = scope,
                controller = controller,
                accessRequestState = accessRequestState,
            )
        }

        // --- Access Request Error Screen ---
        navGraphBuilder.composable(
            route = AccessRequestDestination.ACCESS_REQUEST_ERROR.path,
            arguments = AccessRequestDestination.ACCESS_REQUEST_ERROR.navArgs
        ) {
            // it.arguments is the entry's Bundle carrying the error type argument that
            // parseErrorArg reads by name.
            AccessRequestErrorRoute.AccessRequestErrorScreen(
                activity = activity,
                controller = controller,
                arguments = it.arguments,
            )
        }
    }

    /**
     * The object keeps no state; each helper receives the activity, scope and controller as
     * parameters.
     */
    private object AccessRequestDetailRoute {
        @Composable
        fun AccessRequestDetailScreen(
            activity: AccessRequestDetailActivity,
            scope: CoroutineScope,
            controller: NavHostController,
            accessRequestState: State<UiState<AccessRequest>>,
            selectedLock: State<LockInfo?>,
        ) {
            // Each callback only forwards to a helper below. The two State values are read at this
            // point, so the screen recomposes when the request or the selected lock changes.
            AccessRequestDetailsContent(
                onClickDone = { finishActivity(activity) },
                onClickApprove = { approveAccess(scope, activity, controller) },
                onClickDeny = { denyAccess(scope, activity, controller) },
                onClickRevoke = { revokeAccess(scope, activity, controller) },
                onExternalLinkClicked = { url -> openLink(activity, url) },
                onDoorClicked = { navigateToChooseDoor(activity, controller) },
                onInstructionsClicked = { navigateToInstructions(activity, controller) },
                onContinueClicked = { continueToChooseDoor(activity, controller) },
                onRetry = { reloadRequest(scope, activity) },
                accessRequestState = accessRequestState.value,
                selectedLock = selectedLock.value,
            )
        }

        private fun finishActivity(activity: AccessRequestDetailActivity) {
            activity.finish()
        }

        private fun approveAccess(
            scope: CoroutineScope,
            activity: AccessRequestDetailActivity,
            controller: NavHostController
        ) {
            // Approve, deny and revoke share one pattern. Each awaits the view model call and logs
            // success or error. On success it finishes the activity; on failure the activity stays
            // open and the matching error route is pushed on top of details.
            scope.launch {
                when (val result = activity.viewModel.approveRequest()) {
                    is Result.Failure -> {
                        logEvent(activity.analytics, "IHS_details_approve_access_error")
                        // The as? cast turns any error that is not an OrchestraViewModelError into
                        // a null code, which falls to APPROVE_ERROR_GENERAL. Example: errorCode 4
                        // gives the offline error, while errorCode 7 or a plain exception gives
                        // the general one.
                        val exception = result.error as? OrchestraViewModelError
                        when (exception?.errorCode) {
                            // error code 4: the lock is offline
                            4 -> navigateToError(controller, AccessRequestDestination.ErrorType.APPROVE_ERROR_LOCK_OFFLINE)
                            else -> navigateToError(controller, AccessRequestDestination.ErrorType.APPROVE_ERROR_GENERAL)
                        }
                    }

                    is Result.Success -> {
                        logEvent(activity.analytics, "IHS_details_approve_access_success")
                        activity.finish()
                    }
                }
            }
        }

        private fun denyAccess(
            scope: CoroutineScope,
            activity: AccessRequestDetailActivity,
            controller: NavHostController
        ) {
            scope.launch {
                // Unlike approve, deny failures are not split by error code; every failure shows
                // DENY_ERROR.
                when (activity.viewModel.denyRequest()) {
                    is Result.Failure -> {
                        logEvent(activity.analytics, "IHS_details_deny_access_error")
                        navigateToError(controller, AccessRequestDestination.ErrorType.DENY_ERROR)
                    }

                    is Result.Success -> {
                        logEvent(activity.analytics, "IHS_details_deny_access_success")
                        activity.finish()
                    }
                }
            }
        }

        private fun revokeAccess(
            scope: CoroutineScope,
            activity: AccessRequestDetailActivity,
            controller: NavHostController
        ) {
            scope.launch {
                // Revoke failures are not split by code either; every failure shows REVOKE_ERROR.
                when (activity.viewModel.revokeRequest()) {
                    is Result.Failure -> {
                        logEvent(activity.analytics, "IHS_details_revoke_access_error")
                        navigateToError(controller, AccessRequestDestination.ErrorType.REVOKE_ERROR)
                    }

                    is Result.Success -> {
                        logEvent(activity.analytics, "IHS_details_revoke_access_success")
                        activity.finish()
                    }
                }
            }
        }

        private fun openLink(activity: AccessRequestDetailActivity, url: String) {
            // The success and error events are logged inside openExternalLink, so this helper only
            // forwards the URL.
            activity.openExternalLink(url)
        }

        private fun navigateToChooseDoor(
            activity: AccessRequestDetailActivity,
            controller: NavHostController
        ) {
            logEvent(activity.analytics, "IHS_details_select_door_pressed")
            // This uses controller.navigate with the raw path, while navigateToInstructions goes
            // through the navigateTo helper with the destination itself.
            controller.navigate(AccessRequestDestination.CHOOSE_DOOR.path)
        }

        private fun navigateToInstructions(
            activity: AccessRequestDetailActivity,
            controller: NavHostController
        ) {
            logEvent(activity.analytics, "IHS_details_instructions_pressed")
            navigateTo(controller, AccessRequestDestination.LOCK_INSTRUCTIONS)
        }

        /**
         * This navigates to the same route as navigateToChooseDoor and differs only in the
         * analytics event it logs.
         */
        private fun continueToChooseDoor(
            activity: AccessRequestDetailActivity,
            controller: NavHostController
        ) {
            logEvent(activity.analytics, "IHS_details_continue_pressed")
            controller.navigate(AccessRequestDestination.CHOOSE_DOOR.path)
        }

        private fun reloadRequest(scope: CoroutineScope, activity: AccessRequestDetailActivity) {
            // The return value of reloadAccessRequest is not examined; the screen changes only
            // through the state flows it already observes.
            scope.launch { activity.viewModel.reloadAccessRequest() }
        }
    }

    // region LockInstructions sub-composable -------------------------------------------------------
    private object LockInstructionsRoute {
        /**
         * Shows instructions for the currently selected lock. It needs both a selected lock and a
         * request in UiState.Success before it composes any content.
         */
        @Composable
        fun LockInstructionsScreen(
            activity: AccessRequestDetailActivity,
            scope: CoroutineScope,
            controller: NavHostController,
            accessRequestState: State<UiState<AccessRequest>>,
        ) {

            // The selected lock is collected straight from the view model here instead of arriving
            // as a parameter; it is the same flow the activity passes to the other routes.
            val selectedLockState = activity.viewModel.selectedLock.collectAsState()
            // Any state other than UiState.Success, such as Loading, yields a null request.
            val accessRequest = (accessRequestState.value as? UiState.Success)?.data
            val accessRequestStatus = accessRequest?.status
            val selectedLock = selectedLockState.value

            // If either value is missing, the screen navigates up and returns without composing
            // content. Opening this route before a door is chosen, for example, sends the user
            // back to the previous entry.
            if (selectedLock == null || accessRequest == null) {
                controller.navigateUp()
                return
            }

            // Keyed on the lock id, the save runs once per distinct lock. Choosing lock A and then
            // lock B saves twice, while recompositions that keep the same id do not save again.
            LaunchedEffect(selectedLock.id) {
                activity.viewModel.saveSelectedLockId(selectedLock)
            }

            // Instructions come from the lock when the request status is EMPTY and from the
            // request for every other status. So a request in any other status shows its own
            // instructions, even if the lock carries different ones.
            LockInstructionsContent(
                onNavigateUp = { navigateUpFrom(controller) },
                onSubmitInstructions = {
                    submitInstructions(
                        scope,
                        activity,
                        controller,
                        it
                    )
                },
                onDeleteInstructions = { deleteInstructions(scope, activity, controller, it) },
                lockInfo = selectedLock,
                instructions = if (accessRequestStatus == AccessRequestStatus.EMPTY) {
                    LockInstructionsSource.FromLock(
                        selectedLock
                    )
                } else {
                    LockInstructionsSource.FromRequest(accessRequest)
                },
                isLoadingLiveLockInstructions = activity.viewModel.refreshingState.collectAsState().value,
            )
        }

        private fun navigateUpFrom(controller: NavHostController) {
            controller.navigateUp()
        }

        private fun submitInstructions(
            scope: CoroutineScope,
            activity: AccessRequestDetailActivity,
            controller: NavHostController,
            lockInfo: LockInfo
        ) {
            // On success, popping to details with inclusive false removes this instructions entry
            // but keeps details. On failure, SAVE_ERROR is pushed above the instructions entry,
            // which lets that error screen's back action return to it.
            scope.launch {
                when (activity.viewModel.saveLockInstructions(lockInfo)) {
                    is Result.Failure -> {
                        logEvent(activity.analytics, "IHS_instructions_submitted_error")
                        navigateToError(
                            controller,
                            AccessRequestDestination.ErrorType.SAVE_ERROR,
                        )
                    }

                    is Result.Success -> {
                        logEvent(activity.analytics, "IHS_instructions_submitted_success")
                        controller.popBackStack(AccessRequestDestination.ACCESS_REQUEST_DETAILS.path, false)
                    }
                }
            }
        }

        private fun deleteInstructions(
            scope: CoroutineScope,
            activity: AccessRequestDetailActivity,
            controller: NavHostController,
            lockId: String,
        ) {
            scope.launch {
                // Delete follows the same pattern using the lock id string. A failure shows
                // DELETE_ERROR, whose error screen offers only back and done.
                when (activity.viewModel.deleteLockInstructions(lockId)) {
                    is Result.Failure -> {
                        logEvent(activity.analytics, "IHS_instructions_deleted_error")
                        navigateToError(
                            controller,
                            AccessRequestDestination.ErrorType.DELETE_ERROR,
                        )
                    }

                    is Result.Success -> {
                        logEvent(activity.analytics, "IHS_instructions_deleted_success")
                        controller.popBackStack(AccessRequestDestination.ACCESS_REQUEST_DETAILS.path, false)
                    }
                }
            }
        }
    }
    // endregion LockInstructions sub-composable ----------------------------------------------------

    // region ChooseDoor sub-composable -------------------------------------------------------------
    private object ChooseDoorRoute {
        /**
         * Bridge info is refreshed each time this route enters composition, and then the view
         * model's grouped locks are listed.
         */
        @Composable
        fun ChooseDoorScreen(
            activity: AccessRequestDetailActivity,
            controller: NavHostController,
            selectedLock: State<LockInfo?>,
        ) {
            LaunchedEffect(Unit) {
                activity.viewModel.refreshBridgeInfo()
            }

            // The by delegate makes allLocks read the latest grouped value on every recomposition.
            val allLocks by activity.viewModel.groupedLocks.collectAsState()

            ChooseDoorContent(
                onNavigateUp = {
                    navigateUpFrom(controller)
                },
                onLockSelected = { lockInfo ->
                    selectDoor(activity, controller, lockInfo)
                },
                allLocks = allLocks,
                selectedLock = selectedLock.value ?: activity.viewModel.findSavedLock(),
            )
        }

        private fun navigateUpFrom(controller: NavHostController) {
            controller.navigateUp()
        }

        private fun selectDoor(
            activity: AccessRequestDetailActivity,
            controller: NavHostController,
            lockInfo: LockInfo
        ) {
            // Storing the lock in the view model updates the selectedLock flow that the other
            // routes read. The pop then returns to details and drops this choose-door entry.
            logEvent(activity.analytics, "IHS_selected_door")
            activity.viewModel.setSelectedLock(lockInfo)
            controller.popBackStack(AccessRequestDestination.ACCESS_REQUEST_DETAILS.path, false)
        }

    }
    // endregion ChooseDoor sub-composable ----------------------------------------------------------

    // region AccessRequestError sub-composable -----------------------------------------------------
    private object AccessRequestErrorRoute {
        /**
         * Only SAVE_ERROR gets a retry action. Every other type gets back and done actions, and
         * both of them pop one entry off the stack.
         */
        @Composable
        fun AccessRequestErrorScreen(
            activity: AccessRequestDetailActivity,
            controller: NavHostController,
            arguments: Bundle?,
        ) {
            // Both the strings and the branch below come from this single decoded value, so a
            // missing or unknown argument shows the UNKNOWN_ERROR strings with the plain back and
            // done actions.
            val arguments: AccessRequestDestination.ErrorType = activity.parseErrorArg(arguments)
            val errorCopy: ErrorStrings = activity.getErrorStrings(arguments)
            when (arguments) {
                // For SAVE_ERROR, back pops to the instructions entry still below the error, retry
                // pops further down to details, and done closes the whole activity.
                AccessRequestDestination.ErrorType.SAVE_ERROR -> ErrorContent(
                    onBack = { popToLockInstructions(controller) },
                    onRetry = { popToAccessRequestDetails(controller) },
                    onDone = { finishFromError(activity) },
                    strings = errorCopy,
                )

                else -> ErrorContent(
                    onBack = { popBackOnBack(controller) },
                    onDone = { popBackOnDone(controller) },
                    strings = errorCopy,
                )
            }
        }

        private fun popToLockInstructions(controller: NavHostController) {
            controller.popBackStack(AccessRequestDestination.LOCK_INSTRUCTIONS.path, false)
        }

        private fun popToAccessRequestDetails(controller: NavHostController) {
            controller.popBackStack(AccessRequestDestination.ACCESS_REQUEST_DETAILS.path, false)
        }

        private fun finishFromError(activity: AccessRequestDetailActivity) {
            activity.finish()
        }

        private fun popBackOnBack(controller: NavHostController) {
            controller.popBackStack()
        }

        private fun popBackOnDone(controller: NavHostController) {
            controller.popBackStack()
        }
    }

    /**
     * The when has no else branch, so a new ErrorType value fails to compile until it gets a case
     * here. Only SAVE_ERROR supplies a retryLabel, and it is also the only type whose ErrorContent
     * receives onRetry.
     */
    @Composable
    fun getErrorStrings(arguments: AccessRequestDestination.ErrorType): ErrorStrings {
        return when (arguments) {
            AccessRequestDestination.ErrorType.SAVE_ERROR -> ErrorStrings.fromResources(
                title = R.string.common_error_generic,
                body = R.string.instructions_error_saving_instructions,
                doneLabel = R.string.common_done,
                retryLabel = R.string.instructions_try_again,
            )

            AccessRequestDestination.ErrorType.DELETE_ERROR -> ErrorStrings.fromResources(
                title = R.string.common_error_generic,
                body = R.string.common_try_again_error,
                doneLabel = R.string.common_done,
            )

            AccessRequestDestination.ErrorType.APPROVE_ERROR_GENERAL -> ErrorStrings.fromResources(
                title = R.string.common_error_generic,
                body = R.string.instructions_problem_saving_instructions,
                doneLabel = R.string.common_done,
            )

            AccessRequestDestination.ErrorType.APPROVE_ERROR_LOCK_OFFLINE -> ErrorStrings.fromResources(
                title = R.string.common_error_generic,
                body = R.string.instructions_lock_offline_error,
                doneLabel = R.string.common_done,
            )

            AccessRequestDestination.ErrorType.DENY_ERROR -> ErrorStrings.fromResources(
                title = R.string.common_error_generic,
                body = R.string.access_request_deny_error,
                doneLabel = R.string.common_done,
            )

            AccessRequestDestination.ErrorType.UNKNOWN_ERROR -> ErrorStrings.fromResources(
                title = R.string.common_error_generic,
                body = R.string.common_unknown_error,
                doneLabel = R.string.common_done,
            )

            AccessRequestDestination.ErrorType.REVOKE_ERROR -> ErrorStrings.fromResources(
                title = R.string.common_error_generic,
                body = R.string.access_request_revoke_error,
                doneLabel = R.string.common_done,
            )
        }
    }

    fun parseErrorArg(args: Bundle?): AccessRequestDestination.ErrorType {
        // The error route's first declared nav argument is read as a string and matched to an enum
        // constant by name. A null Bundle, a missing argument or an unmatched name all give
        // UNKNOWN_ERROR. Example: "DENY_ERROR" maps to DENY_ERROR, but "deny_error" gives
        // UNKNOWN_ERROR because valueOf is case-sensitive.
        return args?.getString(AccessRequestDestination.ACCESS_REQUEST_ERROR.navArgs.first().name)?.let { name ->
            try {
                AccessRequestDestination.ErrorType.valueOf(name)
            } catch (e: IllegalArgumentException) {
                // valueOf throws IllegalArgumentException for a name with no matching constant;
                // returning null here lets the elvis operator supply the default.
                null
            }
        } ?: AccessRequestDestination.ErrorType.UNKNOWN_ERROR
    }
    // endregion AccessRequestError sub-composable --------------------------------------------------

    private fun openExternalLink(url: String) {
        // The Result returned here only decides which analytics event is logged. The launched
        // activity's own result arrives later through externalLinkLauncher's callback.
        val result = ExternalLinkOpener.open(url, externalLinkLauncher)
        if (result is Result.Success) {
            logEvent(analytics, "IHS_details_external_link_success")
        } else {
            logEvent(analytics, "IHS_details_external_link_error")
        }
    }

    private fun logActivityResult(activityResult: ActivityResult) {
        // The result code and the data Intent are only written to the log under the "Web" tag;
        // nothing else reacts to the result.
        Log.i("Web", "${activityResult.resultCode} == ${activityResult.data}")
    }

    /**
     * Registering in a property initializer happens during construction, before the activity
     * reaches STARTED, which registerForActivityResult requires.
     */
    private val externalLinkLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        logActivityResult(it)
    }

    /**
     * Parceling is written by hand, so writeToParcel and createFromParcel must keep the same field
     * order: the id string first, then the optional request.
     */
    data class ExtendedAccessRequest(
        val accessRequestId: String,
        val accessRequest: AccessRequest? = null,
    ) : Parcelable {

        /**
         * Returning 0 declares that the parcel contains no file descriptors.
         */
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(accessRequestId)
            // writeParcelable accepts null, so a missing request is written as null and read back
            // as null.
            dest.writeParcelable(accessRequest, flags)
        }

        class ExtendedAccessRequestCreator : Parcelable.Creator<ExtendedAccessRequest> {
            override fun createFromParcel(source: Parcel): ExtendedAccessRequest {
                return ExtendedAccessRequest(
                    accessRequestId = source.readString()!!,
                    accessRequest = source.readParcelable(
                        ExtendedAccessRequest::class.java.classLoader
                    )
                )
            }

            /**
             * Returns an array of nulls of the requested size, which callers fill as they read
             * elements.
             */
            override fun newArray(size: Int): Array<ExtendedAccessRequest?> =
                arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ExtendedAccessRequest> = ExtendedAccessRequestCreator()
        }
    }

    companion object {
        /**
         * Only the id is set and the accessRequest field stays null. The "accessRequest-ext" key
         * must match whatever reads these extras from the view model's defaultArgs.
         */
        fun createIntent(context: Context, accessRequestId: String): Intent {
            val intent = Intent(context, AccessRequestDetailActivity::class.java)
            intent.putExtra(
                "accessRequest-ext",
                ExtendedAccessRequest(
                    accessRequestId = accessRequestId,
                )
            )
            return intent
        }
    }
}
