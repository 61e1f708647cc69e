package views

import android.widget.TextView
import androidx.core.content.ContextCompat

/** Small view setters of list items. */
object ViewUtils {
    /** Sets the text colour of [view] to the colour resource [colorRes]. */
    @JvmStatic
    fun setTextColorResource(view: TextView, colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }
}
