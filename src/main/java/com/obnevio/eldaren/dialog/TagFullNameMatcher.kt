/*
 * True only when the view's linked tag record exists and matches the full name; non-tag-text views
 * fail the cast.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.widget.SolviraTagTextView

private class TagFullNameMatcher(private val tagFullName: String) : Function1<View, Boolean> {
    override fun invoke(it: View): Boolean {
        val textView = it as SolviraTagTextView
        val tagRecord = textView.linkedTagRecord
        return tagRecord != null && tagRecord.matchesName(tagFullName)
    }
}
