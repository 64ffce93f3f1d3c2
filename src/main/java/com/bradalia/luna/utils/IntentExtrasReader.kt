package com.bradalia.luna.utils

import android.content.Intent
import android.os.Parcelable
import androidx.core.content.IntentCompat

/** Reads typed extras the same way on every Android version. */
object IntentExtrasReader {
    fun <T : Parcelable> getParcelableExtra(intent: Intent, name: String, type: Class<T>): T? =
        IntentCompat.getParcelableExtra(intent, name, type)
}
