package com.bradalia.luna.utils.viewmodel

/**
 * Codes of a [ViewModelException] raised by a view model itself: while it sets up its data, while
 * it handles an event, or when something it looks for does not exist.
 */
object ViewModelEventSource {
    const val INITIALIZATION = 1
    const val EVENT = 2
    const val NOT_FOUND = 3
}
