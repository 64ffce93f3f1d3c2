package com.bradalia.luna.utils

/** What a call to the server came back with. */
sealed class ServerResult {
    object ServerSuccess : ServerResult()
    data class ServerError(val error: Throwable) : ServerResult()
}
