package com.bradalia.luna.utils

/** Text helpers for messages. */
object StringUtils {
    /** A device id shortened to its first 8 characters for messages. */
    @JvmStatic
    fun formatId(id: String?): String = id?.take(8) ?: "null"
}
