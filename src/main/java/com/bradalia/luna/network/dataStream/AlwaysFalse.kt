package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Function

/** A function that always returns false, regardless of input. */
object AlwaysFalse : Function<Throwable, Boolean> {
    override fun apply(t: Throwable): Boolean = false
}
