package extensions

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Sets the text color from a color resource. */
fun TextView.setTextColorRes(colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

/** Set-only: the background color from a color resource. */
var View.backgroundColorRes: Int
    @Deprecated("Set-only property", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("backgroundColorRes is set-only")
    set(colorRes) = setBackgroundColor(ContextCompat.getColor(context, colorRes))
