package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.widget.SolviraTagTextView

/**
 * The same cast as SolviraTagViewCaster; it throws ClassCastException for other view types.
 */
internal object SolviraTagViewCasterAlt : (View) -> SolviraTagTextView {
    override fun invoke(view: View): SolviraTagTextView {
        return view as SolviraTagTextView
    }
}
