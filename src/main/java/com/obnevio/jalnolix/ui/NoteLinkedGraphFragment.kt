/*
 * Shows the graph around one note. onCreate reads note_id and note_title from the arguments.
 * onViewCreated puts the graph view in bidi mode, binds this fragment for graph events, loads the
 * editor and observes graphLiveData on the view lifecycle. When the base class reports the graph
 * is ready, the view model is asked to load this note's graph, and the result reaches
 * LinkedGraphDataObserver. Tapping an accepted link opens a detail dialog whose dismissal clears
 * the graph's current instruction.
 */
package com.obnevio.jalnolix.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.ShowLinkInfo
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.dialog.RelatedNoteLinkDetailDialog
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import logging.Logger2
import callback.DismissCallback
import text2.AppUtils2
import notelink.LinkFromType

/**
 * 图关联子图
 */
class NoteLinkedGraphFragment : BaseNodeGraphFragment() {
    lateinit var rootView: View
    private var noteId: String = ""
    private var noteTitle: String = ""

    override fun handleGraphReady(data: NodeGraphReady) {
        // With no note id, nothing is requested, so the graph gets no data from this fragment and
        // only a level-4 log is written.
        if (StringUtils.isEmptyText(noteId)) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "NoteLinkedGraphFragment_note id is empty or null!")
            }
            return
        }
        viewModel.loadGraphForNote(noteId, noteTitle)
    }
    
    override fun onShowLinkInfo(event: ShowLinkInfo) {
        // normalizeScheme lowercases only the scheme for the check. The dialog still gets the raw
        // href.
        val scheme = Uri.parse(event.href).normalizeScheme()
        // Only hrefs accepted by EldarenUtil.isSpaceNoteAccessible are tracked and open the detail dialog. Others are
        // ignored.
        if (EldarenUtil.isSpaceNoteAccessible(scheme)) {
            AppUtils2.trackBidiNoteEvent("notelink_view", "show_note_info",getUserId())
            val dialog = RelatedNoteLinkDetailDialog(
                null, event.href, LinkFromType.NOTE_LINKED_GRAPH_CICKL_NODE, -1, object : DismissCallback {
                    override fun onDismiss() {
                        // Closing the dialog sends the clear instruction with an empty argument.
                        execGraphCommand(GraphJavaScriptCommand.GraphCommand.CLEAAR_INSTRUCTION, "")
                    }
                }, null
            )
            (mActivity as EvernoteFragmentActivity).supportFragmentManager.let {
                dialog.show(it, NoteLinkedGraphFragment::class.simpleName)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Missing arguments become empty strings, which handleGraphReady then rejects.
            noteId = getString("note_id").orEmpty()
            noteTitle = getString("note_title").orEmpty()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.note_linked_graph_fragment, container, false)
        // The more button is handled by LinkedGraphClickListener, which is given this fragment.
        rootView.findViewById<ImageView>(R.id.iv_more).setOnClickListener(LinkedGraphClickListener(this))
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The close event is tracked before the base teardown runs.
        AppUtils2.trackBidiNoteEvent("notelink_view", "close",getUserId())
        super.onDestroy()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bidi mode and this fragment as the event receiver are set before the editor is loaded.
        // This fragment receives callbacks such as handleGraphReady and onShowLinkInfo.
        graphView.setBidiMode(true)
        graphView.bindGraphEventInterface(this)
        graphView.loadEditor()
        // This is observed on the view's lifecycle, so the observer is removed when the view
        // is destroyed.
        viewModel.graphLiveData.observe(viewLifecycleOwner, LinkedGraphDataObserver(this))
    }
}
