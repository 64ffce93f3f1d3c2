/*
 * Turns a suspend call into Success or Failure. of catches any Exception but rethrows
 * CancellationException, so cancelling the coroutine still stops it instead of reading as a
 * Failure.
 */
package com.bradalia.luna.network.http

import kotlin.coroutines.cancellation.CancellationException

/** A server call's answer, or what made it fail. */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>()
    data class Failure(val exception: Throwable) : ApiResult<Nothing>()

    companion object {
        suspend fun <T> of(call: suspend () -> T): ApiResult<T> = try {
            Success(call())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Failure(e)
        }
    }
}
