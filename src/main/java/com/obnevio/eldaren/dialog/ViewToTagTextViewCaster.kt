/*
 * Plain cast of a view to SolviraTagTextView; other view kinds throw ClassCastException.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.widget.SolviraTagTextView

private object ViewToTagTextViewCaster : Function1<View, SolviraTagTextView> {
    override fun invoke(it: View): SolviraTagTextView {
        return it as SolviraTagTextView
    }
}
