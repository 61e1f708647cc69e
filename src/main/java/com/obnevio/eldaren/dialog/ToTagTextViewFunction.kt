package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.widget.SolviraTagTextView

/**
 * Throws ClassCastException for any view that is not a SolviraTagTextView.
 */
internal object ToTagTextViewFunction : (View) -> SolviraTagTextView {
    override fun invoke(view: View): SolviraTagTextView {
        return view as SolviraTagTextView
    }

}
