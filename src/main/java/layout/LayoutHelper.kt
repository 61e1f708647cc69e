package layout

import android.content.Context
import com.evernote.ui.helper.ScreenUtils

/** Layout choices by screen size. */
object LayoutHelper {
    /** A wide layout is one at least 600dp wide in the current orientation (ScreenUtils.isWideScreen). */
    fun isWideLayout(context: Context): Boolean = ScreenUtils.isWideScreen(context)
}
