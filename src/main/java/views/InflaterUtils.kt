package views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** View helpers of the list adapters. */
object InflaterUtils {
    /** Inflates [layoutRes] with the context of [parent] into [root]. */
    @JvmStatic
    fun inflate(parent: ViewGroup, layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, root, attachToRoot)
}
