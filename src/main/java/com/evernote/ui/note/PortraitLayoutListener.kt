package com.evernote.ui.note

import logging.Logger2 as Logger

/**
 * Handles the layout manager's animation callbacks. After an expand it refreshes the adapter and
 * relays out the list, and on a collapse it removes the item at the given position.
 */
class PortraitLayoutListener(private val fragment: NoteRtePortraitFragment) :
    RtePortraitLayoutManager.LayoutCallback {
    override fun onComplete() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent callback addFinish")
        }
        fragment.adapter.notifyDataSetChanged()
        fragment.portraitRV.requestLayout()
    }

    override fun remove(position: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent callback position = $position")
        }
        // A position past the end is ignored. With 3 items, position 3 returns without any change.
        if (position > fragment.adapter.items.size - 1) {
            return
        }
        fragment.adapter.items.removeAt(position)
        fragment.adapter.notifyDataSetChanged()
    }
}
