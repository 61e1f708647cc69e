package account

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Styling of the labels and buttons that show the account's plan. */
object AccountLabels {

    /** Sets [view]'s text colour from the colour resource [colorRes]. */
    @JvmStatic
    fun applyColor(context: Context, colorRes: Int, view: TextView) {
        view.setTextColor(ContextCompat.getColor(context, colorRes))
    }
}
