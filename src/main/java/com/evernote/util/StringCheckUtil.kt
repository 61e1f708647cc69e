package com.evernote.util

/**
 * Checks on text the user typed.
 */
object StringCheckUtil {

    /** True for null, empty or whitespace-only text. */
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrBlank()
}
