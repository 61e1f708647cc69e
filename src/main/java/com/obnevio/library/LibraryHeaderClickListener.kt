package com.obnevio.library

import android.view.View
import app.library.LibraryMaterialSelection
import app.library.ViewModes

/**
 * Switching mode also scrolls to the top, saves the mode for the current tab and updates the
 * switch icon. An unknown mode is left unchanged, but those three steps still run.
 */
private class LibraryHeaderClickListener(
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val holder: MyLibraryFragment.HeaderHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Toggles between the staggered and the linear layout
        when (adapter.fragment.viewMode) {
            ViewHolder.MODE_STAGGERED -> {
                adapter.fragment.viewMode = ViewHolder.MODE_LINE
                // Staggered to linear swaps the layout manager directly, so the adapter is told to
                // rebind everything.
                adapter.fragment.recyclerView?.layoutManager = adapter.fragment.linearLayoutManager
                adapter.fragment.listAdapter?.notifyDataSetChanged()
            }
            ViewHolder.MODE_LINE -> {
                adapter.fragment.viewMode = ViewHolder.MODE_STAGGERED
                adapter.refreshLayoutManager()
            }
        }
        // Scrolls to the top because offsets from the old layout don't map onto the new one.
        adapter.fragment.recyclerView?.scrollToPosition(0)
        ViewModes.viewTypePrefs.setViewType(MyLibraryFragment.GA_NAME, adapter.fragment.currentTab, adapter.fragment.viewMode)
        holder.iconView.setImageResource(LibraryMaterialSelection.getViewSwitchIcon(adapter.fragment.viewMode))
    }
}
