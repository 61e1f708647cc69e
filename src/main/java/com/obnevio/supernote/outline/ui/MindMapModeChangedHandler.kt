/*
 * Reacts to a mode-change event by setting the view model's mode, saving the chosen editor mode
 * for this account and note, and reapplying dark mode, all in a coroutine on the main dispatcher
 * tied to the fragment's lifecycle.
 */
package com.obnevio.supernote.outline.ui

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.EditorMode
import com.obnevio.mindmap.MindMapMode
import com.obnevio.utils.isDarkTheme
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.AppUtils

internal class MindMapModeChangedHandler(private val fragment: MindMapBlockEditorFragment) : Lambda<Unit>(1), (MindMapModeChangedEvent) -> Unit {
    override fun invoke(event: MindMapModeChangedEvent) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.viewModel.setMode(event.mode)
            // A mode string equal to the mind-map value, ignoring case, is saved as MIND. Any
            // other string, including an unknown one, is saved as OUTLINE.
            AppUtils.saveMindMapMode(
                fragment.requireContext(),
                fragment.account,
                fragment.noteGuid,
                if (MindMapMode.MINDMAP.value.equals(event.mode, true)) EditorMode.MIND else EditorMode.OUTLINE
            )
            fragment.switchDarkMode(isDarkTheme)
        }
    }
}
