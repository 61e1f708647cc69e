package com.obnevio.eldaren.dialog

import android.view.View
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.widget.SolviraTagTextView

/**
 * Matches tag views linked to the given record. Views must be SolviraTagTextView, and unlinked
 * views never match.
 */
internal class TagRecordMatcher2(val record: SolviraTagRecord) : Function1<View, Boolean> {
    override fun invoke(view: View): Boolean {
        return (view as SolviraTagTextView).linkedTagRecord?.run {
            this.isSameRecord(record)
        } ?: false
    }
}
