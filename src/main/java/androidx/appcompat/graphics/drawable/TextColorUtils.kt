package androidx.appcompat.graphics.drawable

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import kotlin.math.min

/**
 * The program's own small helpers that the shrinker placed in this package (not an appcompat
 * class): text colours, the China-service check, a bound update and a deep-link action name.
 */
object TextColorUtils {
    @JvmStatic
    fun concat(a: String?, b: Int, c: String?): String = a + b + c

    /** Sets the text colour from a colour resource. */
    @JvmStatic
    fun setTextColorRes(context: Context, colorRes: Int, view: TextView) {
        view.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /** True when the app runs against the China (Yinxiang) service. */
    @JvmStatic
    fun isChinaService(): Boolean = Evernote.isEvernoteChina()

    /** The smaller of current and position - margin - decoration. */
    @JvmStatic
    fun minOfSpaceLeft(position: Int, margin: Int, decoration: Int, current: Int): Int = min(current, position - margin - decoration)

    /** Name of a DeepLinkHandler action code. */
    @JvmStatic
    fun deepLinkActionName(action: Int): String = when (action) {
        1 -> "FINISH_ACTIVITY"
        2 -> "LOG_OUT"
        3 -> "START_PURCHASE"
        4 -> "UNKNOWN_ACTION"
        else -> "null"
    }
}
