package com.obnevio.library

import androidx.recyclerview.widget.RecyclerView

/**
 * The add button fades out while the list scrolls and back in when it stops; in selection or
 * create-note mode it stays hidden.
 */
internal class LibraryScrollListener(private val fragment: MyLibraryFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !fragment.actionModeActive && !fragment.createNoteMode) {
            fragment.showLoadingView()
        } else {
            fragment.hideLoadingView()
        }
    }
}
