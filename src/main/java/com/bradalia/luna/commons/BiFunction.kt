package com.bradalia.luna.commons

/**
 * Two-argument function whose second argument and result may be null.
 */
fun interface BiFunction<T, U, R> {
    /**
     * Returning null means no result, so callers must handle a null return.
     */
    fun apply(t: T, u: U?): R?
}
