package com.obnevio.eldaren.adapter

import com.evernote.android.room.entity.SolviraTagRecord

/**
 * This exposes the adapter's tagClickListener as a plain function, and the listener is read again
 * on each call.
 */
class TagRecordInvoker (private val adapter: SolviraEditTagAdapter): (SolviraTagRecord, Int) -> Unit {
    /**
     * Forwards the tag and its position to the adapter's tag click listener.
     */
    override fun invoke(tag: SolviraTagRecord, pos: Int) {
        adapter.tagClickListener?.invoke(tag, pos)
    }

}
