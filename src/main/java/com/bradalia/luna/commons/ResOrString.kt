/*
 * Wraps either a string resource id or a literal string. Literals are returned directly and ids
 * are resolved through Resources. Equality, hashing and ordering use both fields, so instances can
 * go into sets, maps and sorted lists.
 */
package com.bradalia.luna.commons

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes

/**
 * Holds either a string resource or the string itself.
 * Resolves the string value on either one depending on which one is set.
 */
class ResOrString : Comparable<ResOrString> {

    /**
     * Stays -1 for instances built from literal text.
     */
    @StringRes
    var resId: Int = -1
    var text: String? = null

    constructor(@StringRes id: Int) {
        this.resId = id
    }

    constructor(text: String) {
        this.text = text
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other != null
                && javaClass == other.javaClass
                && resId == (other as ResOrString).resId
                && text == other.text)
    }

    override fun hashCode(): Int {
        var result = if (text != null) text.hashCode() else 0
        result = 31 * result + resId
        return result
    }

    fun resolve(context: Context): String {
        return resolve(context.resources)
    }

    fun resolve(res: Resources): String {
        // A set text wins; only when text is null is the id looked up, so a text-built instance
        // does not resolve its -1 id.
        return text ?: res.getString(resId)
    }

    override fun compareTo(other: ResOrString): Int {
        if (this === other) return 0
        // Literal instances sort before resource ones and compare by string among themselves; two
        // resource-only instances order by id.
        return when {
            this.text != null -> if (other.text != null) this.text!!.compareTo(other.text!!) else -1
            other.text != null -> 1
            else -> Integer.compare(this.resId, other.resId)
        }
    }
}
