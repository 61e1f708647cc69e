/*
 * A numeric edit field capped at six masked digits that passes every text change, with the
 * watcher's own arguments, to at most one listener, which can be swapped or cleared at any time.
 */
package com.obnevio.wallet

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The input of a six-digit trade passcode; each change is told to the [TextChangeListener]. */
class TradeCodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    interface TextChangeListener {
        fun onTextChanged(s: CharSequence, startOnCurrentIndex: Int, lengthBeforeCursor: Int, lengthAfterCursor: Int)
    }

    private var textChangeListener: TextChangeListener? = null

    init {
        // Number class with the password variation: only digits are offered and the typed digits
        // are masked.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Longer input, typed or pasted, is cut to its first six characters, so the listener never
        // sees more than six.
        filters = arrayOf(InputFilter.LengthFilter(6))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The watcher's start, before and count go through unchanged as
                // startOnCurrentIndex, lengthBeforeCursor and lengthAfterCursor.
                textChangeListener?.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Only one listener is held; a new one replaces the old, and null stops the reports.
     */
    fun setTextChangeListener(listener: TextChangeListener?) {
        textChangeListener = listener
    }
}
