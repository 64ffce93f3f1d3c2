/*
 * Lets `disposables += d` add a disposable to a CompositeDisposable.
 */
@file:JvmName("RxDataStreamKt")

package com.bradalia.luna.network.dataStream

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    this.add(disposable)
}
