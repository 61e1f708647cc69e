package com.obnevio.collector.adapter

import android.view.View
import com.evernote.android.room.entity.Solvira

internal class SolviraLongClickListener(private val adapter: SolviraHomeLlistAdapter, private val solvira: Solvira) : View.OnLongClickListener {
    /**
     * Forwards the bound Solvira with the clicked view. It always returns true, so the long
     * press is consumed even when no listener is set.
     */
    override fun onLongClick(v: View?): Boolean {
        adapter.longClickListener?.invoke(solvira, v!!)
        return true
    }
}
