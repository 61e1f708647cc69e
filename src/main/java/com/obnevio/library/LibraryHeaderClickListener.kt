/*
 * Handles a tap on the library header's view-mode button. It switches the fragment's viewMode
 * between GRID and LIST and rebuilds the list layout. It then scrolls back to the top, saves the
 * choice under gaName and the current tab, and sets the button icon for the new mode.
 */
package com.obnevio.library

import android.view.View
import app.library.LibraryMaterialSelection
import app.library.ViewModes
import app.library.ViewType

internal class LibraryHeaderClickListener(
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val holder: MyLibraryFragment.HeaderHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Toggles between the staggered and the linear layout
        when (adapter.fragment.viewMode) {
            ViewType.GRID.id -> {
                adapter.fragment.viewMode = ViewType.LIST.id
                adapter.fragment.fileList?.layoutManager = adapter.fragment.layoutManager
                adapter.fragment.adapter?.notifyDataSetChanged()
            }
            ViewType.LIST.id -> {
                adapter.fragment.viewMode = ViewType.GRID.id
                adapter.refreshLayoutManager()
            }
        }
        // A viewMode that is neither GRID nor LIST skips the switch, but the scroll, save and icon
        // steps still run.
        adapter.fragment.fileList?.scrollToPosition(0)
        ViewModes.viewTypePrefs.setViewType(adapter.fragment.gaName, adapter.fragment.currentTab, adapter.fragment.viewMode)
        holder.viewModeSwitch.setImageResource(LibraryMaterialSelection.getViewSwitchIcon(adapter.fragment.viewMode))
    }
}
