package com.bradalia.luna.utils.viewmodel

/**
 * An error a view model hands to its screen: a code (a [ViewModelEventSource] value or a server
 * error code), a message, and a tag telling the screen what the error concerns.
 */
class ViewModelException @JvmOverloads constructor(
    val code: Int = ViewModelEventSource.EVENT,
    message: String? = null,
    val tag: Any? = null
) : Exception(message)
