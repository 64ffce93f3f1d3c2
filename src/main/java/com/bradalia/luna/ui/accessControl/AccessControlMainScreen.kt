/*
 * Draws the house's access-control screen in Compose. AccessControlMainScreen finds the house-wide
 * view model through the hosting activity or parent fragment, lists its locks and, by that view
 * model's status, hands the chosen lock to OwnerAccess or BasicAccess. Each of these builds its
 * own view model scoped to the fragment and loads data again whenever the lock id changes.
 * OwnerAccess opens the create-entry-code screen only after a tapped user's connection check
 * reports that a credential can be added.
 */
package com.bradalia.luna.ui.accessControl

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.augustsdk.device.core.model.DeviceId
import com.bradalia.luna.R
import com.bradalia.luna.accessControl.AccessMethod
import com.bradalia.luna.accessControl.CredentialOperation
import com.bradalia.luna.model.User
import com.bradalia.luna.model.deviceId
import com.bradalia.luna.ui.accessControl.createEntryCode.AccessControlCreateEntryCodeActivity
import com.bradalia.luna.ui.accessControl.model.UserItem

/** The qualifier of the access-control view models' assisted factories. */
annotation class AssistedFactory

/** A screen or fragment that holds the house's access-control view model for the fragments it shows. */
interface AccessControlViewModelOwner {
    /**
     * Shared by the fragments on the screen, so the lock list and the chosen lock stay the same
     * across them.
     */
    val accessControlViewModel: AccessControlViewModel
}

/** The access-control screens' frame: the app's Material theme on a surface. */
@Composable
fun AccessControlScaffold(content: @Composable () -> Unit) {
    MaterialTheme {
        Surface(content = content)
    }
}

/** Whether this user (when someone is signed in) owns the stored lock. */
internal fun User?.ownsLock(lockId: String): Boolean = this != null && com.bradalia.luna.model.Lock.getFromDB(lockId)?.let { owns(it) } == true

/**
 * The house's locks to choose from, then for the chosen lock: an owner sees its users and entry
 * codes and can create a code for a user who has none; a basic user sees their own schedule and
 * codes.
 */
@Composable
fun AccessControlMainScreen(houseId: String, fragment: Fragment, onSelection: (DeviceId) -> Unit) {
    // The activity is asked first, then the parent fragment; with neither, the screen draws
    // nothing.
    val owner = (fragment.activity as? AccessControlViewModelOwner) ?: (fragment.parentFragment as? AccessControlViewModelOwner) ?: return
    val state by owner.accessControlViewModel.getStateFlow().collectAsState()
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
        Row {
            // One button per lock; the current lock's button is disabled, so a tap only ever
            // selects a different lock.
            state.locks.forEach { lock ->
                TextButton(onClick = { onSelection(lock.deviceId) }, enabled = lock.deviceId != state.currentLockId) { Text(lock.name) }
            }
        }
        // Empty when the current lock id matches none of the listed locks.
        val lockName = state.locks.firstOrNull { it.deviceId == state.currentLockId }?.name.orEmpty()
        when (state.status) {
            AccessControlViewState.Status.Owner -> OwnerAccess(houseId, fragment, state.currentLockId, lockName)
            AccessControlViewState.Status.Basic -> BasicAccess(houseId, fragment, state.currentLockId)
            AccessControlViewState.Status.Failure -> Text(stringResource(R.string.access_control_no_access))
            else -> CircularProgressIndicator()
        }
    }
}

@Composable
private fun OwnerAccess(houseId: String, fragment: Fragment, lockId: DeviceId, lockName: String) {
    // Scoped to the fragment, so the users and codes survive recomposition and switching locks
    // keeps the same instance.
    val viewModel: OwnerAccessControlViewModel = viewModel(
        viewModelStoreOwner = fragment,
        factory = OwnerAccessControlViewModel.Factory(houseId, savedStateRegistryOwner = fragment)
    )
    val state by viewModel.getViewState().collectAsState()
    val context = LocalContext.current
    // The user whose create button was tapped, held until the connection check reports readiness.
    var chosen by remember { mutableStateOf<UserItem?>(null) }
    // Whatever the created screen returns, users and codes are reloaded so a new code shows.
    val createCode = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { viewModel.loadUsers(lockId) }
    // Keyed on lockId: loads on first composition and again each time another lock is chosen.
    LaunchedEffect(lockId) { viewModel.loadUsers(lockId) }
    LaunchedEffect(state.status) {
        val user = chosen
        // Both a ready status and a tapped user are needed; a ready status with no tapped user
        // opens nothing.
        if (state.status == OwnerAccessControlViewState.Status.ReadyToAddNewCredential && user != null) {
            // Cleared before launching, so a later return to the ready status without a new tap
            // opens nothing.
            chosen = null
            createCode.launch(AccessControlCreateEntryCodeActivity.createIntent(context, user, lockName))
        }
    }
    val status = state.status
    // Read into a local first so the smart cast gives access to the failure's error.
    if (status is OwnerAccessControlViewState.Status.Failure) {
        AlertDialog(
            onDismissRequest = viewModel::clearError,
            title = { Text(stringResource(R.string.access_control_error_title)) },
            text = { Text(stringResource(status.error.message)) },
            confirmButton = { TextButton(onClick = viewModel::clearError) { Text(stringResource(R.string.all_ok)) } },
        )
    }
    // Both loading and connecting show the spinner above the lists.
    if (status == OwnerAccessControlViewState.Status.Loading || status == OwnerAccessControlViewState.Status.Connecting) {
        CircularProgressIndicator()
    }
    Text(stringResource(R.string.access_control_users), style = MaterialTheme.typography.h6)
    // Ids of users who already have a code; for example, users A and B with a code only for A show
    // a create button only for B.
    val codeHolders = state.entryCodeItems.orEmpty().map { it.userId }.toSet()
    state.appUsers.orEmpty().forEach { user ->
        Row {
            Text(user.fullName, Modifier.padding(vertical = 12.dp))
            // No button shows until the code list is loaded, since before that every user would
            // seem to lack a code.
            if (state.entryCodeItems != null && user.userId !in codeHolders) {
                TextButton(onClick = {
                    chosen = user
                    viewModel.checkDeviceConnection(lockId, AccessMethod.ENTRY_CODE, CredentialOperation.CREATE)
                }) { Text(stringResource(R.string.access_control_create_code, user.fullName)) }
            }
        }
    }
    state.entryCodeItems?.let { codes ->
        Text(stringResource(R.string.access_control_entry_codes), style = MaterialTheme.typography.h6)
        // The code's state name in lower case, or nothing when it has no state.
        codes.forEach { Text(stringResource(R.string.access_control_code_of, it.fullName, it.entryCodeState?.name?.lowercase().orEmpty())) }
    }
}

@Composable
private fun BasicAccess(houseId: String, fragment: Fragment, lockId: DeviceId) {
    // Scoped to the fragment like the owner's view model, and reloaded per lock by the effect
    // below.
    val viewModel: BasicAccessControlViewModel = viewModel(
        viewModelStoreOwner = fragment,
        factory = BasicAccessControlViewModel.Factory(houseId, savedStateRegistryOwner = fragment)
    )
    val state by viewModel.state.collectAsState()
    LaunchedEffect(lockId) { viewModel.loadData(lockId) }
    when (state.status) {
        BasicAccessControlViewState.Status.Ready -> {
            Text(stringResource(R.string.access_control_your_access, state.userProfile?.displayName.orEmpty(), state.lockName.orEmpty()))
            // With no start time the access reads as always; with a start but no end, the end
            // falls back to 0L.
            val start = state.schedule?.startMillis
            val end = state.schedule?.endMillis ?: 0L
            // Times are shown with Date.toString, in the device's default time zone.
            Text(
                if (start == null) stringResource(R.string.access_control_always)
                else stringResource(R.string.access_control_between, java.util.Date(start).toString(), java.util.Date(end).toString())
            )
            state.credentials.orEmpty().forEach {
                // A missing code value or state shows as empty text.
                Text(stringResource(R.string.access_control_your_code, it.value.orEmpty(), it.state?.name?.lowercase().orEmpty()))
            }
        }
        BasicAccessControlViewState.Status.Failure -> Text(stringResource(R.string.access_control_no_access))
        else -> CircularProgressIndicator()
    }
}
