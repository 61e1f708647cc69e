package com.obnevio.eldaren.adapter

import android.view.View

class MessageClickListener(private val adapter: SolviraMessageAdapter,
                 private val position: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing happens when clickListener is null. Otherwise the item is read from messages
        // at click time.
        adapter.clickListener?.invoke(adapter.messages[position])
    }

}
