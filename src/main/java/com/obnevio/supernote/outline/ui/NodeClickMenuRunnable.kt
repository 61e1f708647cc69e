/*
 * Shows the node context menu over the composer's web view at a clicked node. The click position
 * and width are multiplied by the web view's scale before they go to the menu helper. A view layer
 * is shown while the menu is open, and the menu's dismiss listener hides it again.
 */
package com.obnevio.supernote.outline.ui

import android.widget.PopupWindow
import com.evernote.Evernote
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import logging.Logger2

class NodeClickMenuRunnable(
    private val fragment: MindMapBlockEditorFragment,
    private val x: Double?,
    private val y: Double?,
    private val width: Double?,
    private val canCut: Boolean?
) : Runnable {
    override fun run() {
        // Nothing is shown when there is no composer or no web view.
        val webView = MindMapBlockEditorFragment.getComposer(fragment)?.webView ?: return
        // The menu is skipped if x, y or width is null. canCut is passed as it is, even when null.
        x?.let { left ->
            y?.let { top ->
                width?.let { textWidth ->
                    val msg = "click node: left-$left;top-$top"
                    if (!Evernote.isPublicBuild()) {
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "mind map log :" + msg)
                        }
                    }
                    // For example, left 100.0 at scale 1.5 becomes 150.0.
                    NodeMenuHelper.show(
                        webView,
                        MindMapBlockEditorFragment.getComposer(fragment),
                        left.times(webView.scale),
                        top.times(webView.scale),
                        textWidth.times(webView.scale),
                        canCut,
                        object : PopupWindow.OnDismissListener {
                            override fun onDismiss() {
                                MindMapBlockEditorFragment.showViewLayer(fragment, false)
                            }
                        }
                    )
                    // The layer is shown after the menu helper is called. The dismiss listener
                    // above turns it off again.
                    MindMapBlockEditorFragment.showViewLayer(fragment, true)
                }
            }
        }
    }
}
