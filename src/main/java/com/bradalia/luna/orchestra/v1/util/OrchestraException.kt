package com.bradalia.luna.orchestra.v1.util

/** A call about access requests that failed. */
open class OrchestraException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** A request the view model refuses itself: -9001 no lock chosen, 4 the lock's bridge is offline. */
class OrchestraViewModelError(val errorCode: Int) : OrchestraException("error $errorCode")
