/*
 * Click listener for the mind-map tab that toggles the editor away from the mind map and records a
 * tracking event.
 */
package com.obnevio.supernote.outline.ui

import android.view.View
import com.obnevio.mindmap.MindMapMode
import tracking.EventTracker
import app.util.AppUtils

internal class MindMapTabClickListener(private val fragment: MindMapBlockEditorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Switches only away from the mind map; in the outline this button's mode is already shown.
        if (fragment.viewModel.modeLiveData.value != MindMapMode.MINDMAP) return
        MindMapBlockEditorFragment.getComposer(fragment)?.mindMapController?.apply {
            // The outline-feature check is passed along, so the toggle gets whether that feature
            // is available.
            fragment.viewModel.toggleEditorMode(this, AppUtils.hasOutlineFeature())
        }
        // This is read after the toggle call returns. The event is tracked only when the mode
        // still reads MINDMAP.
        if (fragment.viewModel.modeLiveData.value == MindMapMode.MINDMAP) {
            EventTracker.trackEvent(fragment, "note_editor_block", "tab_with_outline", MindMapBlockEditorFragment.getNoteId(fragment))
        }
    }
}
