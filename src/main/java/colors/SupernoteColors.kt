/*
 * Supplies edit-bar icon colours and a shared tint value that callers set and read through static
 * accessors.
 */
package colors

import android.content.Context
import android.graphics.Color
import com.evernote.Evernote
import com.obnevio.eldaren.R

object SupernoteColors {

    private val primaryGreen = Color.parseColor("#00BF66")
    private val unSelectedColor = Evernote
        .getEvernoteApplicationContext()
        .resources
        .getColor(R.color.supernote_edit_bar_icon)

    /**
     * Stays 0 until setTintColor runs; one value is shared by every caller, since this is a
     * singleton object.
     */
    private var tintColor = 0

    @JvmStatic
    fun getTintColor(): Int = tintColor

    @JvmStatic
    fun setTintColor(value: Int) {
        tintColor = value
    }

    @JvmStatic
    fun getEditBarIconColor(context: Context, selected: Boolean): Int {
        // A selected icon gets the fixed green; an unselected one reads its colour from the given
        // context's resources on each call.
        return if (selected) primaryGreen
        else context.resources.getColor(R.color.supernote_edit_bar_icon)
    }
}
