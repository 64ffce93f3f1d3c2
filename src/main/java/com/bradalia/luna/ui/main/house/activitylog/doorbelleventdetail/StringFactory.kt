/*
 * Builds display text from Android string and plural resource ids, and from Joda durations, using
 * the given Context.
 */
package com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import net.danlew.android.joda.DateUtils
import org.joda.time.Duration

class StringFactory(val context: Context) {

    /**
     * days is passed both as the quantity that picks the plural form and as the format argument,
     * so in English days = 3 selects the "other" form and fills its placeholder with 3.
     */
    fun create(@PluralsRes plurals: Int, days: Int): String =
        context.resources.getQuantityString(plurals, days, days)

    fun create(@StringRes text: Int, str: String): String = context.getString(text, str)

    fun create(@StringRes text: Int): String = context.getString(text)

    fun create(duration: Duration): String = DateUtils.formatDuration(context, duration).toString()
}
