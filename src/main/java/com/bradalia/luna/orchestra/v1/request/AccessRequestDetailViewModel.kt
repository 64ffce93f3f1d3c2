package com.bradalia.luna.orchestra.v1.request

import android.app.Application
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.User
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus
import com.bradalia.luna.orchestra.util.model.impl.statusCode
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.util.simplified.BridgeInfo
import com.bradalia.luna.orchestra.util.simplified.LockInfo
import com.bradalia.luna.orchestra.v1.request.AccessRequestDetailActivity.ExtendedAccessRequest
import com.bradalia.luna.orchestra.v1.util.OrchestraException
import com.bradalia.luna.orchestra.v1.util.OrchestraViewModelError
import com.bradalia.luna.utils.Result
import com.bradalia.luna.utils.viewmodel.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.bradalia.luna.orchestra.v1.data.AccessRequestDataStore
import com.bradalia.luna.orchestra.v1.data.AccessRequestRepository
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatusCode
import com.bradalia.luna.orchestra.v1.ui.AnalyticsLogger
import com.bradalia.luna.orchestra.v1.data.Description
import com.bradalia.luna.network.http.AugustAPIRestAdapter

/**
 * Owns the state for an access request's UI, including information about the user's locks.
 */
internal class AccessRequestDetailViewModel(
		handle: SavedStateHandle,
		private val repository: AccessRequestRepository,
		private val dataStore: AccessRequestDataStore,
		private val dispatcher: CoroutineDispatcher,
		private val analyticsLogger: AnalyticsLogger
) : ViewModel() {
	private var currentUser: User? = User.currentUser()

	/** The user's locks, loaded when the view model is created and reloaded after changes. */
	lateinit var locks: List<LockInfo>
		private set

	internal val groupedLocks = MutableStateFlow<Map<String, List<LockInfo>>>(emptyMap())

	/** Access request ID from [ExtendedAccessRequest]. */
	private lateinit var mAccessRequestId: String

	/**
	 * Track currently selected lock when viewing or granting an access request.
	 */
	internal val selectedLock = MutableStateFlow<LockInfo?>(null)
	internal val accessRequestState = MutableStateFlow<UiState<AccessRequest>>(UiState.Loading())
	internal val loading = MutableStateFlow(false)

	/**
	 * Starts loading as soon as the view model is built. Until it completes, reading locks, or
	 * calling approve, deny or revoke, throws because the lateinit fields are not yet set.
	 */
	val loadJob: Deferred<Unit> = viewModelScope.async(dispatcher) {
		val extAccessRequest =
				handle.get<ExtendedAccessRequest>("accessRequest-ext")

		// Asks the repository only when no cached current user exists. If that also yields null,
		// locks load as an empty list.
		if (currentUser == null) currentUser = repository.fetchCurrentUser()
		locks = loadUserLocks()
		groupLocks(locks)

		// With no extended request, mAccessRequestId is never set. The state becomes a failure,
		// and later approve, deny, revoke or reload calls throw instead of returning a result.
		if (extAccessRequest == null) {
			onAccessRequestChanged(null)
		} else {
			applyExtendedRequest(extAccessRequest)
		}
	}

	suspend fun approveRequest(): Result<Unit> {
		setLoading(true)

		return withContext(dispatcher) {
			// Both checks below return before saving the lock ID or calling the server.
			val selectedLock = this@AccessRequestDetailViewModel.selectedLock.value
					?: return@withContext Result.Failure(OrchestraViewModelError(-9001))

			if (!isBridgeOnline(selectedLock)) {
				return@withContext Result.Failure(OrchestraViewModelError(4))
			}

			// Remember the selected lock.
			saveSelectedLockId(selectedLock)

			return@withContext try {
				repository.approve(mAccessRequestId, selectedLock.id, selectedLock.instructions)
				// Only a thrown exception makes the approval fail. A failed reload sets the UI
				// state to failure but still returns success here.
				reloadAccessRequest()
				Result.Success(Unit)
			} catch (exception: OrchestraException) {
				Result.Failure(exception)
			}
		}.also {
			// This also runs on the early failure returns above, so loading is cleared on every
			// returned result. An exception other than OrchestraException skips it.
			setLoading(false)
		}
	}

	/** Deletes the instructions for [lockId] and reloads the user's locks. */
	internal suspend fun deleteLockInstructions(lockId: String): Result<Any> {
		setLoading(true)
		val result = withContext(dispatcher) {
			repository.deleteInstructions(lockId)
		}
		// Rebuilds locks only. groupedLocks is not regrouped here.
		locks = loadUserLocks()
		groupLocks(locks)
		setLoading(false)
		return result
	}

	suspend fun denyRequest(): Result<Unit> {
		setLoading(true)
		return withContext(dispatcher) {
			try {
				repository.deny(mAccessRequestId)
				reloadAccessRequest()
				Result.Success(Unit)
			} catch (exception: OrchestraException) {
				Result.Failure(exception)
			}
		}.also {
			setLoading(false)
		}
	}

	/**
	 * From the given [accessRequest], find a matching [LockInfo] from the user's locks.
	 * Calling this function is only valid when invoked as a response to changes in
	 * the access request, such as the initial load and reloads from user changes.
	 */
	private fun findLockForRequest(accessRequest: AccessRequest): LockInfo? {
		val lockId = accessRequest.lockId ?: return null
		// The copy carries the request's access status without changing the entry in locks.
		return locks.find { it.id == lockId }?.copy(accessStatus = accessRequest.accessStatus())
	}

	fun findSavedLock(): LockInfo? {
		val savedId = dataStore.getSavedLockId() ?: return null
		return locks.find { it.id == savedId }
	}

	/**
	 * Local and remote check if the lock's bridge is online.
	 * @returns True if the bridge is online, false if it's offline or an error happened during the check.
	 */
	private suspend fun isBridgeOnline(lockInfo: LockInfo): Boolean {
		// Try to use locally-cached bridge information first.
		if (lockInfo.bridgeInfo?.isOnline == true) {
			return true
		}

		// Try to get up-to-date information about the bridge by loading its status.
		val bridgeId = lockInfo.bridgeInfo?.id ?: return false
		return when (val bridgeResult = repository.getBridge(bridgeId)) {
			is Result.Success -> bridgeResult.data.isOnline()
			is Result.Failure -> {
				// A failed bridge lookup counts as offline.
				false
			}
		}
	}

	/** Loads the instructions for each of the given locks. */
	private suspend fun loadLockInstructions(locks: List<Lock>): Map<Lock, Result<Description>> {
		// Runs one request per lock, one after another. A failed lookup is kept as a Failure entry
		// and does not stop the others.
		return locks
				.associateWith {
					repository.getInstructions(it.id)
				}
	}

	/** Loads all the user's locks and any instructions if they're available. */
	private suspend fun loadUserLocks(): List<LockInfo> {
		val user = currentUser
		val lockInfos = if (user == null) {
			emptyList()
		} else {
			loadLockInstructions(repository.getLocks(user))
					.map { (lock, instructions) ->
						val descriptionText: String? = when (instructions) {
							is Result.Success -> {
								analyticsLogger.logEvent("IHS_details_get_description_success")
								instructions.data.text
							}
							is Result.Failure -> {
								analyticsLogger.logEvent("IHS_details_get_description_error")
								null
							}
						}
						LockInfo.fromLock(lock, descriptionText)
					}
		}

		return lockInfos
				.apply {
					// With several locks and nothing selected, the selection stays null. With no
					// locks, a previous selection is cleared because the search finds nothing.
					if (size == 1) {
						// A single lock is always selected.
						setSelectedLock(first())
					} else if (selectedLock.value != null) {
						// Keep the selection only if that lock still exists.
						val selectedId = selectedLock.value?.id
						setSelectedLock(find { it.id == selectedId })
					}
				}
	}

	/** Sets [refreshingState] to whether any access request for [lockId] is currently active. */
	fun hasActiveAccesses(lockId: String) {
		viewModelScope.launch(dispatcher) {
			refreshing.value = when (val result = repository.getAccessRequests()) {
				is Result.Success -> result.data.any {
					// True only when some request for this lock has the active status code. A
					// failed fetch reports false.
					it.lockId == lockId && it.statusCode() == AccessRequestStatusCode.C_STATUS_ACTIVE
				}
				is Result.Failure -> false
			}
		}
	}

	private fun onAccessRequestChanged(request: AccessRequest?) {
		// The state is set in a separate coroutine, so callers of reloadAccessRequest can get the
		// request before accessRequestState shows it.
		viewModelScope.launch(dispatcher) {
			accessRequestState.value =
					if (request != null) {
						UiState.Success(request)
					} else {
						UiState.Failure("Failed to load access request")
					}

			request?.let {
				// For any other status the current lock selection is left unchanged.
				when (request.status.status2) {
					// Selected lock can be viewed for the following access request statuses.
					AccessRequestStatus.Status.GRANTED,
					AccessRequestStatus.Status.COMPLETED,
					AccessRequestStatus.Status.REVOKED,
					AccessRequestStatus.Status.ENDED -> {
						setSelectedLock(findLockForRequest(it))
					}

					else -> {
					}
				}
			}
		}
	}

	/** Reloads the bridge information of the user's locks. */
	internal fun refreshBridgeInfo() {
		setLoading(true)

		viewModelScope.launch(dispatcher) {
			// Several locks can share a bridge, so each bridge ID is requested once.
			val bridgeIds = locks.mapNotNull { it.bridgeInfo?.id }.distinct()

			val newBridges = bridgeIds.map { id ->
				when (val result = repository.getBridge(id)) {
					is Result.Success -> BridgeInfo.fromBridge(result.data)
					is Result.Failure -> BridgeInfo(id, "unknown")
				}
			}

			// Attach the reloaded bridge to each lock, or none if it wasn't found.
			locks = locks.map { it.copy(bridgeInfo = newBridges.find { bridge -> bridge.id == it.bridgeInfo?.id }) }
			groupLocks(locks)
			setLoading(false)
		}
	}

	/** Reloads the details of the current access request. */
	suspend fun reloadAccessRequest(): AccessRequest? = withContext(dispatcher) {
		accessRequestState.value = UiState.Loading("Reload access request")
		val reloadedRequest = when (val result = repository.getAccessRequest(mAccessRequestId)) {
			is Result.Success -> result.data
			is Result.Failure -> null
		}
		onAccessRequestChanged(reloadedRequest)
		return@withContext reloadedRequest
	}

	suspend fun revokeRequest(): Result<Unit> {
		setLoading(true)
		return withContext(dispatcher) {
			return@withContext try {
				repository.revoke(mAccessRequestId)
				reloadAccessRequest()
				Result.Success(Unit)
			} catch (exception: OrchestraException) {
				Result.Failure(exception)
			}
		}.also {
			setLoading(false)
		}
	}

	/** Saves the lock's instructions and reloads the user's locks. */
	internal suspend fun saveLockInstructions(lock: LockInfo): Result<Any> {
		setLoading(true)
		val result = withContext(dispatcher) {
			repository.saveInstructions(
					lockId = lock.id,
					description = Description(text = lock.instructions ?: "")
			)
		}
		locks = loadUserLocks()
		groupLocks(locks)
		setLoading(false)
		return result
	}

	private suspend fun applyExtendedRequest(extAccessRequest: ExtendedAccessRequest) {
		// Use the request passed in if present, otherwise load it.
		mAccessRequestId = extAccessRequest.accessRequestId
		if (extAccessRequest.accessRequest != null) {
			onAccessRequestChanged(extAccessRequest.accessRequest)
		} else {
			reloadAccessRequest()
		}
	}

	fun setLoading(value: Boolean) {
		loading.value = value
	}

	fun setSelectedLock(lock: LockInfo?) {
		selectedLock.value = lock
	}

	/** Persists the selected lock's ID to the data store. */
	@VisibleForTesting
	fun saveSelectedLockId(lock: LockInfo) {
		dataStore.saveLockId(lock.id)
	}

	private val refreshing = MutableStateFlow(false)
	val refreshingState = refreshing.asStateFlow()

	private fun groupLocks(locks: List<LockInfo>) {
		// Within each group, locks keep their order from the list.
		groupedLocks.value = locks.groupBy { it.group.key}
	}

	class Factory(
			private val dispatcher: CoroutineDispatcher,
			owner: SavedStateRegistryOwner,
			defaultArgs: Bundle?,
			private val application: Application,
			private val analyticsLogger: AnalyticsLogger
	) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
		override fun <T : ViewModel> create(
				key: String,
				modelClass: Class<T>,
				handle: SavedStateHandle
		): T {
			// A new API client and repository are built on every create call. modelClass is not
			// checked, so the cast is unchecked.
			val augustApiClient = ApiClient(AugustAPIRestAdapter.getAugustAPI())

			return AccessRequestDetailViewModel(
					handle = handle,
					repository = AccessRequestRepository(augustApiClient),
					dataStore = AccessRequestDataStore(application),
					dispatcher = dispatcher,
					analyticsLogger = analyticsLogger
			) as T
		}
	}
}
