/*
 * Shows the quick menu for a clicked mind-map node at the position the editor reported. It also
 * keeps the fragment's menu-showing flag in step with the popup.
 */
package com.obnevio.mindmap

import android.widget.PopupWindow
import com.evernote.Evernote
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import logging.Logger2 as Logger

/**
 * 快捷菜单显示
 */
class NodeClickRunnable(
    private val fragment: MindMapFragment,
    private val x: Double?,
    private val y: Double?,
    private val width: Double?,
    private val canCut: Boolean?
) : Runnable {
    override fun run() {
        // The menu needs a position and a width, so a click missing any of them is ignored.
        if (x == null || y == null || width == null) return
        val ce = fragment.getRichTextComposer() ?: return
        val webView = ce.webView ?: return
        val msg = "click node: left-$x;top-$y"
        if (!Evernote.isPublicBuild()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "mind map log :$msg")
            }
        }
        // Editor coordinates are scaled by the web view's zoom to get view pixels. For example, x
        // = 100 at scale 2.5 places the menu at 250.
        NodeMenuHelper.show(
            webView,
            fragment.getRichTextComposer(),
            x * webView.scale,
            y * webView.scale,
            width * webView.scale,
            canCut,
            PopupWindow.OnDismissListener {
                // Clearing the flag on dismiss pairs with setting it after show below, so the flag
                // follows the popup's lifetime.
                fragment.setNodeMenuShowing(false)
            }
        )
        fragment.setNodeMenuShowing(true)
    }
}
