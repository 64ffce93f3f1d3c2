package com.bradalia.luna.utils.viewmodel

/**
 * The state a screen shows: content, loading (with a progress or a message), or a failure.
 */
sealed class UiState<out T> {

    data class Success<out T>(val data: T) : UiState<T>() {
        companion object ContentFactory {
            fun <T> create(data: T): Success<T> = Success(data)
        }
    }

    data class Loading<out T>(val progress: Float? = null, val message: String? = null) : UiState<T>() {
        constructor(message: String) : this(null, message)

        companion object ProgressFactory {
            fun <T> create(progress: Float? = null): Loading<T> = Loading(progress)
        }
    }

    data class Failure<out T>(val error: ViewModelException) : UiState<T>() {
        constructor(message: String?) : this(ViewModelException(ViewModelEventSource.EVENT, message))

        companion object ViewEventErrorFactory {
            /** A failure while the screen's data is set up. */
            fun <T> create(message: String?): Failure<T> =
                Failure(ViewModelException(ViewModelEventSource.INITIALIZATION, message))

            /** A failure handling an event; the payload tells the screen what it concerns. */
            fun <T> createEvent(message: String?, payload: Any? = null): Failure<T> =
                Failure(ViewModelException(ViewModelEventSource.EVENT, message, payload))

            /** Something the screen needs does not exist. */
            fun <T> createNotFound(message: String?): Failure<T> =
                Failure(ViewModelException(ViewModelEventSource.NOT_FOUND, message))
        }
    }
}
