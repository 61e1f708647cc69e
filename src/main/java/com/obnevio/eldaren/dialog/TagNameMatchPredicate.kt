package com.obnevio.eldaren.dialog

import android.view.View
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.widget.SolviraTagTextView

internal class TagNameMatchPredicate(private val tagFullName: String) :
    (View) -> Boolean {
    override fun invoke(v: View): Boolean {
        // Every tested view must be a SolviraTagTextView, or the cast throws.
        val tv = v as SolviraTagTextView
        val linkedTagRecord: SolviraTagRecord? = tv.linkedTagRecord
        // Views without a linked record never match.
        return linkedTagRecord != null && linkedTagRecord.matchesName(tagFullName)
    }
}
