/*
 * Each invocation returns a new empty tag-record ArrayList that callers may fill.
 */
package com.obnevio.eldaren.dialog

import com.evernote.android.room.entity.SolviraTagRecord

private object EmptyTagRecordListSupplier : Function0<ArrayList<SolviraTagRecord>> {
    override fun invoke(): ArrayList<SolviraTagRecord> {
        return ArrayList()
    }
}
