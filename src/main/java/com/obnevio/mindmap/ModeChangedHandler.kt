/*
 * Handles the editor's mode-changed event. It stores the new mode in the view model, saves it per
 * account and note, logs a "show" analytics event and refreshes the fragment's observers. All of
 * this runs on the main dispatcher, which LiveData's value setter requires.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.analytics.MindMapAnalytics
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import storage.saveMindMapMode

internal class ModeChangedHandler(private val fragment: MindMapFragment) :
    (MindMapModeChangedEvent) -> Unit {
    override fun invoke(event: MindMapModeChangedEvent) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.viewModel.setModeByValue(event.mode)
            // The comparison ignores case, so "MindMap" maps to MIND. Any other value, including
            // null, maps to OUTLINE.
            val mdMode = if ("mindmap".equals(
                    event.mode,
                    true
                )
            ) EditorMode.MIND else EditorMode.OUTLINE

            fragment.requireContext().saveMindMapMode(fragment.account, fragment.getNoteGuid(), mdMode)

            MindMapAnalytics.logMindMapEvent(fragment, "show") {
                it.screen = "mindmap"
            }

            fragment.updateObserved()
        }
    }
}
