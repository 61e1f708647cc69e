package com.evernote.util

import android.content.Context
import com.evernote.Evernote
import com.xiaojinzi.component.impl.RouterRequest

object QueryUtils {
    @JvmField
    val escapeChars = charArrayOf('\\', '%', '_')

    @JvmStatic
    fun escapeLikePattern(likePattern: String): String {
        var result = likePattern
        for (c in escapeChars) {
            val escapeChar = c.toString()
            // For example, 50%_a\b becomes 50\%\_a\\b. This matches only when the LIKE clause
            // declares backslash as its escape character.
            result = result.replace(escapeChar, "\\$escapeChar")
        }
        return result
    }

    @JvmStatic
    fun getRouterContext(source: RouterRequest): Context {
        // Falls back to the application context when the request carries none.
        return source.rawContext ?: Evernote.getEvernoteApplicationContext()
    }

    /**
     * A query in the form two queries are compared in: trimmed and with runs of spaces made one when
     * trim, lower-cased when ignoreCase (reading chosen for the two flags). Null stays null.
     */
    @JvmStatic
    fun normalize(query: String?, trim: Boolean, ignoreCase: Boolean): String? {
        var result = query ?: return null
        if (trim) {
            result = result.trim().replace(Regex("\\s+"), " ")
        }
        return if (ignoreCase) result.lowercase() else result
    }

    /** Whether to-do notes can be searched on the device (app setting "todo_search_available", on by default). */
    @JvmStatic
    fun isTodoSearchAvailable(): Boolean =
        com.evernote.PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).getBoolean("todo_search_available", true)
}

/** The request's context, or the application context when it carries none. */
val RouterRequest.routerContext: Context
    get() = QueryUtils.getRouterContext(this)
