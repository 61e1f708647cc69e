package com.obnevio.utils

/** Theme queries for Java and Kotlin callers. */
object ThemeUtils {
    @JvmStatic
    fun isDarkTheme(): Boolean = com.obnevio.utils.isDarkTheme
}
