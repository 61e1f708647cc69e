/*
 * Handles a tap on one row of the vertical long-click menu. It logs a click event through the pop
 * view, using the item's current state to choose between like and unlike and between archive and
 * archive-cancel. It then hands the menu type to the adapter's onItemClick.
 */
package com.obnevio.eldaren.popup

import android.view.View
import com.evernote.android.room.entity.Solvira

internal class VerticalMenuItemClickListener(
        private val adapter: SolviraLongClickPopView_Vertical.LongClickMenuListAdapter,
        private val menuType: SolviraLongClickPopView_Vertical.MenuItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The state is read before the action runs, so an item that is already archived logs
        // "archive_cancel_click".
        val solvira: Solvira = adapter.solvira
        when (menuType) {
            SolviraLongClickPopView_Vertical.MenuItem.MENU_STAR -> {
                if (solvira.isLike) {
                    adapter.popView.logEvent("unlike_click")
                } else {
                    adapter.popView.logEvent("like_click")
                }
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_LABEL -> {
                adapter.popView.logEvent("tag_click")
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_EDITOR -> {
                adapter.popView.logEvent("rename_click")
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_FILE -> {
                if (solvira.isArchive) {
                    adapter.popView.logEvent("archive_cancel_click")
                } else {
                    adapter.popView.logEvent("archive_click")
                }
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_DELETE -> {
                adapter.popView.logEvent("delete_click")
            }
            else -> {
            }
        }
        // This runs for every menu type, including those with no event, and only after the event
        // has been logged with the state from before the action.
        adapter.onItemClick.invoke(menuType)
    }
}
