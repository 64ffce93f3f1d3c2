/*
 * Draws the screens for answering one access request: its details, the choice of door, the lock's
 * instructions and an error page. It also defines the routes and helpers used to move between
 * them. Apart from the instructions text field, the screens keep no state. They show the request,
 * lock and UiState they are given and report every tap through callbacks, leaving loading and
 * server calls to the caller. All of them sit on the private Page, which adds back handling and a
 * scrolling column.
 */
package com.bradalia.luna.orchestra.v1.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.bradalia.luna.R
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus.Status
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.util.simplified.LockInfo
import com.bradalia.luna.utils.viewmodel.UiState

/** The routes of an access request's screens. */
enum class AccessRequestDestination(val path: String, val navArgs: List<NamedNavArgument> = emptyList()) {
    ACCESS_REQUEST_DETAILS("details"),
    CHOOSE_DOOR("choose_door"),
    LOCK_INSTRUCTIONS("instructions"),
    /**
     * The error route carries the error type as a string path argument, which navigateToError
     * fills in.
     */
    ACCESS_REQUEST_ERROR("error/{errorType}", listOf(navArgument("errorType") { type = NavType.StringType }));

    enum class ErrorType { SAVE_ERROR, DELETE_ERROR, APPROVE_ERROR_GENERAL, APPROVE_ERROR_LOCK_OFFLINE, DENY_ERROR, UNKNOWN_ERROR, REVOKE_ERROR }
}

fun navigateTo(controller: NavHostController, destination: AccessRequestDestination) = controller.navigate(destination.path)

/**
 * Fills the placeholder with the enum name: DENY_ERROR gives "error/DENY_ERROR", which matches the
 * error route. The name can be turned back into the enum with ErrorType.valueOf.
 */
fun navigateToError(controller: NavHostController, type: AccessRequestDestination.ErrorType) = controller.navigate("error/${type.name}")

/** Where a lock's instructions come from: the lock alone, or a request for it. */
sealed class LockInstructionsSource {
    data class FromLock(val lock: LockInfo) : LockInstructionsSource()
    data class FromRequest(val request: AccessRequest) : LockInstructionsSource()
}

/** The texts of an error screen. */
data class ErrorStrings(val title: String, val body: String, val doneLabel: String, val retryLabel: String?) {
    companion object {
        /**
         * This is composable because stringResource only works during composition. A null
         * retryLabel stays null, and that hides the retry button in ErrorContent.
         */
        @Composable
        fun fromResources(title: Int, body: Int, doneLabel: Int, retryLabel: Int? = null) = ErrorStrings(
            stringResource(title), stringResource(body), stringResource(doneLabel), retryLabel?.let { stringResource(it) },
        )
    }
}

/** A screen with a back button and a scrolling column. */
@Composable
private fun Page(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    BackHandler(onBack = onBack)
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = { TextButton(onClick = onBack) { Text(stringResource(R.string.orchestra_back)) } })
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()), content = content)
    }
}

@Composable
fun ErrorContent(onBack: () -> Unit, onDone: () -> Unit, strings: ErrorStrings, onRetry: (() -> Unit)? = null) =
    Page(strings.title, onBack) {
        Text(strings.body)
        // Retry shows only when both a callback and a label are given. A label without a callback,
        // or a callback without a label, shows no retry button.
        if (onRetry != null && strings.retryLabel != null) Button(onClick = onRetry) { Text(strings.retryLabel) }
        Button(onClick = onDone) { Text(strings.doneLabel) }
    }

/** A request: who asks, for which door, and what the user can answer for its status. */
@Composable
fun AccessRequestDetailsContent(
    onClickDone: () -> Unit, onClickApprove: () -> Unit, onClickDeny: () -> Unit, onClickRevoke: () -> Unit,
    onExternalLinkClicked: (String) -> Unit, onDoorClicked: () -> Unit, onInstructionsClicked: () -> Unit,
    onContinueClicked: () -> Unit, onRetry: () -> Unit, accessRequestState: UiState<AccessRequest>, selectedLock: LockInfo?,
) = Page(stringResource(R.string.orchestra_request_title), onClickDone) {
    when (accessRequestState) {
        is UiState.Loading -> Unit
        is UiState.Failure -> {
            Text(stringResource(R.string.common_unknown_error))
            Button(onClick = onRetry) { Text(stringResource(R.string.enrollment_retry_button)) }
        }
        is UiState.Success -> {
            val request = accessRequestState.data
            val service = request.getService()
            Text(service?.providerLabel ?: request.getAccessId())
            service?.description?.let { Text(it) }
            service?.descriptionUrl?.let { url -> TextButton(onClick = { onExternalLinkClicked(url) }) { Text(stringResource(R.string.orchestra_learn_more)) } }
            request.getLockLocation()?.let { Text(it) }
            // The status line puts the raw status value from status2 into the resource's
            // placeholder.
            Text(stringResource(R.string.orchestra_request_status, request.status.status2.status))
            val pending = request.status.status2 == Status.PENDING
            // The door row always shows, but only a pending request lets it be tapped. Once a lock
            // is chosen, its name replaces the prompt.
            Text(selectedLock?.name ?: stringResource(R.string.orchestra_choose_door),
                Modifier.fillMaxWidth().clickable(enabled = pending, onClick = onDoorClicked).padding(vertical = 8.dp))
            if (selectedLock != null) {
                Text(selectedLock.instructions ?: stringResource(R.string.orchestra_add_instructions),
                    Modifier.fillMaxWidth().clickable(onClick = onInstructionsClicked).padding(vertical = 8.dp))
            }
            // A pending request with no lock gets Continue, Deny and Done. With a lock, Approve
            // replaces Continue. A granted request gets Revoke and Done, and any other status gets
            // only Done.
            if (pending) {
                if (selectedLock == null) Button(onClick = onContinueClicked) { Text(stringResource(R.string.orchestra_continue)) }
                else Button(onClick = onClickApprove) { Text(stringResource(R.string.orchestra_approve)) }
                Button(onClick = onClickDeny) { Text(stringResource(R.string.orchestra_deny)) }
            }
            if (request.status.status2 == Status.GRANTED) Button(onClick = onClickRevoke) { Text(stringResource(R.string.orchestra_revoke)) }
            Button(onClick = onClickDone) { Text(stringResource(R.string.common_done)) }
        }
    }
}

/** The user's locks by house, with their bridges' state; a tap chooses one. */
@Composable
fun ChooseDoorContent(onNavigateUp: () -> Unit, onLockSelected: (LockInfo) -> Unit, allLocks: Map<String, List<LockInfo>>, selectedLock: LockInfo?) =
    Page(stringResource(R.string.orchestra_choose_door), onNavigateUp) {
        // Houses appear in the map's own iteration order, each followed by its locks.
        allLocks.forEach { (house, locks) ->
            Text(house)
            locks.forEach { lock ->
                val state = if (lock.bridgeInfo?.isOnline == true) R.string.orchestra_bridge_online else R.string.orchestra_bridge_offline
                // The check mark compares ids rather than whole LockInfo values. A selected copy
                // with different instructions or status still matches.
                val mark = if (lock.id == selectedLock?.id) "✓ " else ""
                Text("$mark${lock.name} (${stringResource(state)})",
                    Modifier.fillMaxWidth().clickable { onLockSelected(lock) }.padding(vertical = 8.dp))
            }
        }
    }

/** Edits what the provider is told about a lock (how to find and use the door). */
@Composable
fun LockInstructionsContent(
    onNavigateUp: () -> Unit, onSubmitInstructions: (LockInfo) -> Unit, onDeleteInstructions: (String) -> Unit,
    lockInfo: LockInfo, instructions: LockInstructionsSource, isLoadingLiveLockInstructions: Boolean,
) = Page(stringResource(R.string.orchestra_instructions_title, lockInfo.name), onNavigateUp) {
    // The draft text resets whenever the lock id or its saved instructions change, and otherwise
    // survives recomposition. Null instructions start the draft empty.
    var text by remember(lockInfo.id, lockInfo.instructions) { mutableStateOf(lockInfo.instructions ?: "") }
    // Only a request source adds the lock location line above the field.
    if (instructions is LockInstructionsSource.FromRequest) instructions.request.getLockLocation()?.let { Text(it) }
    OutlinedTextField(value = text, onValueChange = { text = it }, enabled = !isLoadingLiveLockInstructions, modifier = Modifier.fillMaxWidth())
    // Saving hands back a copy of the lock with the draft text, so an emptied field is sent as an
    // empty string rather than null. Both the field and the save button are disabled while the
    // live instructions load.
    Button(onClick = { onSubmitInstructions(lockInfo.copy(instructions = text)) }, enabled = !isLoadingLiveLockInstructions) { Text(stringResource(R.string.orchestra_save)) }
    // Delete is offered only when the lock already has instructions, and it passes just the lock's
    // id.
    if (lockInfo.instructions != null) Button(onClick = { onDeleteInstructions(lockInfo.id) }) { Text(stringResource(R.string.orchestra_delete)) }
}
