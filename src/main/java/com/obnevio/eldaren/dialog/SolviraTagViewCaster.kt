/*
 * Casts a view to SolviraTagTextView and throws ClassCastException for any other view type.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.widget.SolviraTagTextView

internal object SolviraTagViewCaster : (View) -> SolviraTagTextView {
    override fun invoke(view: View): SolviraTagTextView {
        return view as SolviraTagTextView
    }
}
