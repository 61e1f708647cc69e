package theme

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** Values of theme attributes of a context's theme. */
object ThemeUtils {
    /** The resource id [attr] points to in the theme of [context], or 0. */
    @JvmStatic
    fun getAttrResourceId(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.resourceId else 0
    }

    /** The colour [attr] gives in the theme of [context]: a colour resource or a literal colour. */
    @JvmStatic
    fun getColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
