/*
 * Routes paywall events by their type string. An outline-mode request switches the editor mode
 * when the outline feature is available, and otherwise opens the paywall on the UI thread. A
 * node-limit request shows the mind-map paywall for this note.
 */
package com.obnevio.supernote.outline.ui

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.obnevio.mindmap.paywall.MindMapPayWall
import kotlin.jvm.internal.Lambda
import app.util.AppUtils

internal class MindMapPayWallHandler(private val fragment: MindMapBlockEditorFragment) : Lambda<Unit>(1), (MindMapPayWallEvent) -> Unit {
    override fun invoke(event: MindMapPayWallEvent) {
        // Type strings other than these two are ignored.
        when (event.type) {
            "outlineMode" -> {
                if (AppUtils.hasOutlineFeature()) {
                    // Nothing happens when there is no composer or no controller.
                    MindMapBlockEditorFragment.getComposer(fragment)?.mindMapController?.apply {
                        fragment.viewModel.toggleEditorMode(this, true)
                    }
                } else {
                    fragment.requireActivity().runOnUiThread(OpenPaywallRunnable(fragment, "outlineMode"))
                }
            }
            "nodeLimit" -> {
                MindMapPayWall.show(fragment.parentFragmentManager, MindMapPayWall.Type.NODE_OVER_BLOCK, fragment.noteGuid, true)
            }
        }
    }
}
