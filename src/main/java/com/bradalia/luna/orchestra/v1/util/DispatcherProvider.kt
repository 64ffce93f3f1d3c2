package com.bradalia.luna.orchestra.v1.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** The dispatcher the access-request screens do their work on. */
object DispatcherProvider {
    fun default(): CoroutineDispatcher = Dispatchers.IO

    fun dispatcher(): CoroutineDispatcher = default()
}

/** A scope that lives as long as [parent] and runs on [dispatcher]. */
object ScopeFactory {
    fun create(parent: CoroutineScope, dispatcher: CoroutineDispatcher) = CoroutineScope(parent.coroutineContext + dispatcher)
}
