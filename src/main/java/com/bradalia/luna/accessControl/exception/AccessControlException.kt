package com.bradalia.luna.accessControl.exception

/** An access-control step failed; status names the reason (e.g. CODE_ALREADY_EXISTS), when known. */
open class AccessControlException(message: String?, cause: Throwable?, val status: String?) : Exception(message, cause)
