package com.bradalia.luna.model.doorbell

import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.network.http.AugustAPIClient
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/** Watches the server's copy of a doorbell and emits true once it reports online. */
class DoorbellOnlineTracker(private val doorbell: Doorbell) {

    fun observeOnline(): Observable<Boolean> =
        Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS)
            .concatMapSingle { AugustAPIClient.getDoorbell(doorbell.id) }
            .filter { it.isOnline }
            .map { true }

    companion object {
        private const val POLL_SECONDS = 2L
    }
}
