package com.bradalia.luna.utils

/**
 * Data fetched or computed, or the exception that prevented it.
 */
sealed class DataResult<out T> {
    data class Success<out T>(val data: T) : DataResult<T>()
    data class Failure(val exception: Throwable) : DataResult<Nothing>()
}
