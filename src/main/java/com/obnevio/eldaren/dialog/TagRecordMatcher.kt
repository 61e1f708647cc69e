package com.obnevio.eldaren.dialog

import android.view.View
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.widget.SolviraTagTextView

private class TagRecordMatcher(private val record: SolviraTagRecord) : Function1<View, Boolean> {
    override fun invoke(it: View): Boolean {
        // Only SolviraTagTextView children may be passed; views with no record never match.
        val textView = it as SolviraTagTextView
        val tagRecord = textView.linkedTagRecord
        return tagRecord != null && tagRecord.isSameRecord(record)
    }
}
