package decor

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/** Lays out a list screen's empty view once it has been inflated. */
class EmptyViewDecorator {

    /**
     * Centres the empty view's picture and texts in their holder. (Reading chosen: the holder's
     * layout gives its children no placement of their own.)
     */
    fun decorate(context: Context?, fragment: Fragment, container: ViewGroup?) {
        (container as? LinearLayout)?.gravity = Gravity.CENTER_HORIZONTAL
    }

    companion object {
        @JvmStatic
        val instance = EmptyViewDecorator()
    }
}
