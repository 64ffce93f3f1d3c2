package com.bradalia.luna.utils

/** The result of a step: its value, or the error that stopped it. */
class Outcome<out E, out T> private constructor(private val result: T?, private val failure: E?, val isSuccess: Boolean) {
    val isFailure: Boolean get() = !isSuccess

    @Suppress("UNCHECKED_CAST")
    val value: T get() = result as T

    val error: E get() = failure!!

    companion object {
        fun <T> success(value: T): Outcome<Nothing, T> = Outcome(value, null, true)
        fun <E> failure(error: E): Outcome<E, Nothing> = Outcome(null, error, false)
    }
}
