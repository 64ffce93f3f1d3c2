/*
 * Adapts a Play Services Task into an RxJava Single. Each subscription calls the supplier for a
 * fresh Task and attaches one TaskObserver as both its success and failure listener, which
 * forwards the outcome downstream.
 */
package com.bradalia.luna.commons

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

class SingleTask<T>(val task: Callable<Task<T>>) : Single<T>() {
    override fun subscribeActual(obs: SingleObserver<in T>) {
        with(TaskObserver(obs)) {
            // The Task is created at subscribe time, so subscribeOn decides which thread starts
            // the work.
            task.call()
                .addOnSuccessListener(this)
                .addOnFailureListener(this)
        }
    }

    class TaskObserver<T>(val downstream: SingleObserver<in T>) : Disposable, OnSuccessListener<T>,
        OnFailureListener {
        val disposed = AtomicBoolean()

        init {
            // Handing itself to onSubscribe here happens before the listeners are attached.
            downstream.onSubscribe(this)
        }

        override fun dispose() {
            disposed.compareAndSet(false, true)
        }

        override fun isDisposed(): Boolean {
            return disposed.get()
        }

        override fun onFailure(ex: Exception) {
            downstream.onError(ex)
        }

        override fun onSuccess(res: T) {
            downstream.onSuccess(res!!)
        }

    }
}
