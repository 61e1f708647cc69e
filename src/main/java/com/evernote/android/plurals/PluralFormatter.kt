package com.evernote.android.plurals

import android.content.Context
import android.icu.text.MessageFormat
import androidx.annotation.StringRes
import java.util.Locale

/**
 * Formats string resources written as ICU messages with named arguments, such as
 * "{N, plural, one {# note} other {# notes}}" or "Resend in {N} s". Arguments come as key and value
 * pairs; a value that reads as a whole number is passed as a number, so plural rules apply.
 */
class PluralFormatter(private val context: Context) {

    fun format(@StringRes resId: Int, vararg keysAndValues: Any?): String {
        val args = HashMap<String, Any?>()
        var i = 0
        while (i + 1 < keysAndValues.size) {
            val value = keysAndValues[i + 1]
            args[keysAndValues[i].toString()] = if (value is String) value.toLongOrNull() ?: value else value
            i += 2
        }
        return MessageFormat(context.getString(resId), Locale.getDefault()).format(args)
    }
}
