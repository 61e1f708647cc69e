/*
 * Handles a tap on one row of the long-click menu. It logs a click event through the pop view,
 * using the item's current state to choose between like and unlike and between archive and
 * archive-cancel. It then passes the menu type to the adapter's onItemClick.
 */
package com.obnevio.eldaren.popup

import android.view.View
import com.evernote.android.room.entity.Solvira

internal class MenuItemClickListener(
    private val adapter: SolviraLongClickPopView.LongClickMenuListAdapter,
    private val menuType: SolviraLongClickPopView.MenuItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The event names reflect the state before the action, so tapping an item that is already
        // liked logs "unlike_click".
        val solvira: Solvira = adapter.solvira
        when (menuType) {
            SolviraLongClickPopView
                .MenuItem.MENU_STAR -> {
                if (solvira.isLike) {
                    adapter.popView.logEvent("unlike_click")
                } else {
                    adapter.popView.logEvent("like_click")
                }
            }
            SolviraLongClickPopView
                .MenuItem.MENU_LABEL -> {
                adapter.popView.logEvent("tag_click")
            }
            SolviraLongClickPopView
                .MenuItem.MENU_EDITOR -> {
                adapter.popView.logEvent("rename_click")
            }
            SolviraLongClickPopView
                .MenuItem.MENU_FILE -> {
                if (solvira.isArchive) {
                    adapter.popView.logEvent("archive_cancel_click")
                } else {
                    adapter.popView.logEvent("archive_click")
                }
            }
            SolviraLongClickPopView
                .MenuItem.MENU_DELETE -> {
                adapter.popView.logEvent("delete_click")
            }
            else -> {
            }
        }
        // This runs for every menu type, including those that log nothing, and it runs after
        // logging, so the event records the state from before the action.
        adapter.onItemClick.invoke(menuType)
    }
}
