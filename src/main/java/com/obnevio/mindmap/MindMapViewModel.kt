/*
 * Holds the current mind-map mode and the latest node-link event for the mind-map screen.
 * Switching modes only asks the editor script to change. The mode LiveData is updated later, when
 * the editor reports the change and setModeByValue is called.
 */
package com.obnevio.mindmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.executeCommand
import kotlinx.coroutines.launch

class MindMapViewModel : ViewModel() {

    val modes = arrayOf(MindMapMode.OUTLINE, MindMapMode.MINDMAP)

    /**
     * The lazy factory creates the LiveData with MINDMAP as its starting value.
     */
    val modeLiveData by lazy(ModeLiveDataFactory)

    val nodeLinkLiveData by lazy(NodeLinkLiveDataFactory)

    fun toggleModel(jsBridge: EditorController?) {
        val curMode = modeLiveData.value
        // Everything except the current mode is kept, and the first one left is chosen. With
        // MINDMAP current, OUTLINE is picked; with OUTLINE current, MINDMAP is picked.
        val otherModes = modes.filterNot { it == curMode }
        val mode = otherModes.first()
        viewModelScope.launch {
            jsBridge.executeCommand(
                CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE,
                args = """'${mode.value}'"""
            )
        }
    }

    fun setModeByValue(mode: String?) {
        // first throws NoSuchElementException when the mode is null or not one of the known
        // strings.
        modeLiveData.value = modes.first { it.value == mode }
    }

    private object ModeLiveDataFactory : Function0<MutableLiveData<MindMapMode>> {
        override fun invoke(): MutableLiveData<MindMapMode> = MutableLiveData(MindMapMode.MINDMAP)
    }

    private object NodeLinkLiveDataFactory :
        Function0<MutableLiveData<Pair<OpenNodeLinkEvent?, Map<Any, Boolean>?>>> {
        override fun invoke(): MutableLiveData<Pair<OpenNodeLinkEvent?, Map<Any, Boolean>?>> =
            MutableLiveData()
    }
}
