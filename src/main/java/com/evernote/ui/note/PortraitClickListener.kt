package com.evernote.ui.note

import android.view.View

/**
 * Forwards a portrait click with the holder's adapter position, and does nothing when the adapter
 * has no listener.
 */
internal class PortraitClickListener(
    private val adapter: RtePortraitAdapter,
    private val holder: RtePortraitAdapter.ViewNormalHolder
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.itemClickListener?.onAvatarClick(holder.adapterPosition)
    }
}
