package com.obnevio.mindmap

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import kotlinx.coroutines.launch
import share.NoteType

/**
 * Note screen of a mind map note: the editor shows the note as a mind map or an outline, and this
 * fragment answers the editor's mind map events (toolbar, node menu, node links, mode, paywall).
 */
class MindMapFragment : CeNoteFragment() {

    val viewModel: MindMapViewModel by lazy { ViewModelProvider(this).get(MindMapViewModel::class.java) }

    /** Whether the node menu popup is showing. */
    var isNodeMenuShowing = false
        private set

    override fun getNoteType(): NoteType = NoteType.MIND_MAP

    fun getRichTextComposer(): RichTextComposerCe? = mEditTextContent

    /** The paywalls opened from this screen are told the note they came from. */
    fun getPayWallSource(): String? = noteGuid

    fun setNodeMenuShowing(showing: Boolean) {
        isNodeMenuShowing = showing
    }

    /** Redraws the toolbar, whose mode button shows the icon of the current mode. */
    fun updateObserved() {
        activity?.invalidateOptionsMenu()
    }

    /** The editor has set up: it is told the account type, which limits the mind map features. */
    override fun onEditorReady() {
        super.onEditorReady()
        lifecycleScope.launch { injectUserType() }
    }

    /** A changed membership changes the mind map features, so the editor is told again. */
    override fun onUserLevelChanged() {
        lifecycleScope.launch { injectUserType() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommonEventHandler.run {
            register(MindMapToolbarStatusEvent::class.java, this@MindMapFragment).subscribe(ToolbarStatusHandler(this@MindMapFragment))
            register(NodeClickEvent::class.java, this@MindMapFragment).subscribe(NodeClickHandler(this@MindMapFragment))
            register(OpenNodeLinkEvent::class.java, this@MindMapFragment).subscribe(OpenNodeLinkHandler(this@MindMapFragment))
            register(MindMapModeChangedEvent::class.java, this@MindMapFragment).subscribe(ModeChangedHandler(this@MindMapFragment))
            register(MindMapPayWallEvent::class.java, this@MindMapFragment).subscribe(PayWallHandler(this@MindMapFragment))
        }
    }

    override fun onDestroyView() {
        NodeMenuHelper.dismiss()
        super.onDestroyView()
    }
}
