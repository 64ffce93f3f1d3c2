package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Function

/** A function that always returns true, regardless of input. */
object AlwaysTrue : Function<Boolean, Boolean> {
    override fun apply(t: Boolean): Boolean = true
}
