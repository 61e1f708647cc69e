package viewext

import android.view.View
import androidx.core.content.ContextCompat

/** Fills the view's background with the colour resource [colorRes]. */
fun View.setBackgroundColorRes(colorRes: Int) {
    setBackgroundColor(ContextCompat.getColor(context, colorRes))
}
