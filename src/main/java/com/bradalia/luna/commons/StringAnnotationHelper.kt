/*
 * Loads styled string resources and, on each read of annotated, joins them into one spannable
 * text. Each annotation tag gets the span the mapper returns for its key and value. Plain text
 * passes through unchanged, and tags the mapper answers with null get no extra span.
 */
package com.bradalia.luna.commons

import android.content.Context
import android.text.Annotation
import android.text.ParcelableSpan
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import androidx.annotation.StringRes

/**
 * Converts annotated string resources into a single [CharSequence].
 *
 * Make sure that string resources annotate their spans like this:
 *
 * ```
 * <b>This is</b> some <annotation key="link">text with links</annotation>.
 * ```
 *
 * Provide reference resolution by providing the passed mapper parameter.
 */
class StringAnnotationHelper(
    ctx: Context,
    val spanMapper: BiFunction<String, String, ParcelableSpan?>,
    @StringRes vararg markupStringIds: Int
) {

    /**
     * Resolved once at construction, in the order the ids were given.
     */
    val texts: List<CharSequence> = markupStringIds.mapNotNull { ctx.getText(it) }

    val annotated: CharSequence
        get() {
            // A new builder is made on each access, so every read calls the mapper again.
            return SpannableStringBuilder().also { builder ->
                texts.forEach {
                    // Only SpannedString results carry annotation spans; anything else is appended
                    // unchanged.
                    if (it !is SpannedString) {
                        builder.append(it)
                        return@forEach
                    }

                    // Copying into a SpannableString keeps the existing spans, such as bold, and
                    // makes the copy mutable for setSpan.
                    SpannableString(it).also { spanned ->
                        val spannedString = it as SpannedString
                        spannedString.getSpans(0, it.length, Annotation::class.java).onEach { annotation ->
                            spanMapper.apply(annotation.key, annotation.value)
                                ?.also { span ->
                                    spanned.setSpan(
                                        span,
                                        spannedString.getSpanStart(annotation),
                                        spannedString.getSpanEnd(annotation),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                        }
                    }.also(builder::append)
                }
            }
        }
}

inline fun <T> IntArray.mapNotNull(func: (Int) -> T?): List<T> {
    // Presized to the input count, the largest number of results possible.
    val destination = ArrayList<T>(size)
    for (item in this) {
        func(item)?.also {
            destination.add(it)
        }
    }

    return destination
}
