package com.bradalia.luna.utils.viewmodel

/**
 * A value a view model serves: fresh from its source, cached (possibly still loading), or an
 * error.
 */
sealed class Resource<out T> {

    data class Success<out T>(val source: Int, val data: T, val tag: String? = null) : Resource<T>() {
        companion object {
            fun <T> create(data: T): Success<T> = Success(ViewModelEventSource.EVENT, data)
        }
    }

    /** A value kept from before, or none yet. */
    open class Cached<out T>(val data: T?) : Resource<T>()

    /** Loading, with nothing cached yet. */
    class Loading<out T> : Cached<T>(null) {
        companion object {
            fun <T> create(): Resource<T> = Loading()
        }
    }

    data class Error(val error: ViewModelException) : Resource<Nothing>() {
        companion object {
            fun create(message: String?): Error = Error(ViewModelException(ViewModelEventSource.EVENT, message))
        }
    }
}
