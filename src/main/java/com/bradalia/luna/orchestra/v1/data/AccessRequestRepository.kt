/*
 * Wraps the API client's access-request calls. Reads and instruction edits go through result,
 * which turns an exception into a Failure. approve, deny and revoke go through command, which
 * unwraps the Success and throws an OrchestraException on failure instead. getUser is the one
 * server call left unwrapped, so its exceptions reach the caller, while fetchCurrentUser turns the
 * same failure into null.
 */
package com.bradalia.luna.orchestra.v1.data

import com.bradalia.luna.model.Bridge
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.User
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.v1.util.OrchestraException
import com.bradalia.luna.utils.Result
import kotlinx.coroutines.CancellationException

/** Access requests, lock instructions, bridges and the user from the server; the user's locks as stored. */
class AccessRequestRepository(private val api: ApiClient) {

    suspend fun getUser(): User = api.getCurrentUser()

    suspend fun fetchCurrentUser(): User? = result { api.getCurrentUser() }.let { (it as? Result.Success)?.data }

    fun getLocks(user: User): List<Lock> = user.locks()

    suspend fun getAccessList(): Result<List<AccessRequest>> = result { api.getAccessRequests() }

    suspend fun getAccessRequests(): Result<List<AccessRequest>> = getAccessList()

    suspend fun getAccessRequest(requestId: String): Result<AccessRequest> = result { api.getAccessRequest(requestId) }

    suspend fun getBridge(bridgeId: String): Result<Bridge> = result { api.getBridge(bridgeId) }

    suspend fun getInstructions(lockId: String): Result<Description> = result { api.getLockInstructions(lockId) }

    suspend fun saveInstructions(lockId: String, description: Description): Result<Any> =
        result { api.saveLockInstructions(lockId, description) }

    suspend fun deleteInstructions(lockId: String): Result<Any> = result { api.deleteLockInstructions(lockId) }

    suspend fun approve(requestId: String, lockId: String, instructions: String?) =
        command(requestId, AccessRequestCommand("approve", lockId, instructions))

    suspend fun deny(requestId: String) = command(requestId, AccessRequestCommand("deny"))

    suspend fun revoke(requestId: String) = command(requestId, AccessRequestCommand("revoke"))

    /**
     * The exception's message is the command word plus "failed", e.g. "deny failed", and the
     * server's error is kept as its cause. Callers must catch it, unlike with the Result-returning
     * reads.
     */
    private suspend fun command(requestId: String, command: AccessRequestCommand): AccessRequest =
        when (val result = result { api.updateAccessRequest(requestId, command) }) {
            is Result.Success -> result.data
            is Result.Failure -> throw OrchestraException("${command.command} failed", result.error)
        }
}

/** Runs a call, its error kept as a failure; cancellation still ends the caller. */
internal suspend fun <T> result(call: suspend () -> T): Result<T> = try {
    Result.Success(call())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.Failure(e)
}
