package com.bradalia.luna.utils.viewmodel

/**
 * What a view model reports for a request: still loading, its data, or the error.
 */
sealed class ViewModelResult<out T> {
    object Loading : ViewModelResult<Nothing>()

    data class Success<out T>(val data: T) : ViewModelResult<T>()

    data class Failure(val error: ViewModelException) : ViewModelResult<Nothing>() {
        val message: String? get() = error.message
        val tag: Any? get() = error.tag
    }
}
