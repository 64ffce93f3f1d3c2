/*
 * Maps any error to false so isChannelOnline reports a failed probe as offline.
 */
package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Function

class AlwaysFalseMapper : Function<Throwable, Boolean> {
    override fun apply(t: Throwable): Boolean {
        return false
    }

    companion object {
        val instance = AlwaysFalseMapper()
    }
}
