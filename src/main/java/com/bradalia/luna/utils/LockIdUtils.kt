package com.bradalia.luna.utils

/** Lock ids are 32 hex digits. */
object LockIdUtils {
    @JvmStatic
    fun isValidLockId(id: String?): Boolean = id != null && id.matches(Regex("[0-9A-Fa-f]{32}"))
}
